// Part of the small working replacement for the Countly analytics SDK: the device id kinds its
// callers use (only OPEN_UDID, which makes Countly.init take the OpenUDID as the device id).
package ly.count.android.sdk;

public class DeviceId {
    public enum Type { OPEN_UDID }
}
