package verify;

/**
 * The SMS verification code last asked for, kept while the app runs so the screens (login,
 * binding a phone) don't send a new one too soon: to which phone, and until when.
 */
public class VerifyCodeCache {
    private static final VerifyCodeCache instance = new VerifyCodeCache();

    /** The phone the code was sent to. */
    public String phone;
    /** The login screen's state of the code: 0 none sent, 1 sent. */
    public int state;
    /** How many codes were sent to the phone in a row. */
    public int count;
    /** When (ms) the login screen may send a new code. */
    public long nextSendTime;
    /** When (ms) the code sent by the verify dialogs runs out. */
    public long expireTime;

    public static VerifyCodeCache getInstance() {
        return instance;
    }
}
