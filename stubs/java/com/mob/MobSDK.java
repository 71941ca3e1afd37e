// Stand-in for the MobTech SDK (com.mob): only the members this app calls.
package com.mob;

public class MobSDK {
    private static volatile Boolean policyGranted;

    /** Records the privacy-policy answer locally and reports success; nothing is sent anywhere. */
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }
}
