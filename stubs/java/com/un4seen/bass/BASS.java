// Stand-in for the BASS audio library (com.un4seen.bass): only the members this app calls.
package com.un4seen.bass;

/** The BASS native audio library; not part of this build. */
public class BASS {

    /** Called by BASS when a sync set on a channel fires (e.g. the end of playback). */
    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }
}
