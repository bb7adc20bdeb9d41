/*
 * Maps device addresses and names into another form; DEFAULT puts colons into bare addresses and
 * passes names through unchanged.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.interfaces;

import android.text.TextUtils;

public interface ITargetTransformer {

    ITargetTransformer DEFAULT = new ITargetTransformer() {
        @Override
        public String transformAddress(String address) {
            // Turn a bare hex address into colon-separated form, one ':' every two characters
            if (!TextUtils.isEmpty(address) && !address.contains(":")) {
                StringBuffer sb = new StringBuffer(address);
                // Inserting from the right end keeps the earlier indices valid: 'AABBCCDDEEFF' (12
                // chars) gets colons at 10, 8, 6, 4 and 2, giving 'AA:BB:CC:DD:EE:FF', while the
                // odd-length 'ABC' gives 'A:BC'.
                for (int i = address.length() - 2; i > 0; i -= 2) {
                    sb.insert(i, ':');
                }
                return sb.toString();
            }
            return address;
        }

        @Override
        public String transformName(String name) {
            return name;
        }
    };

    String transformAddress(String address);

    String transformName(String name);
}
