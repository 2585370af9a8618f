/*
 * Reads the EMUI API level system property through reflection on a hidden Android class and
 * reports whether Huawei push may be used; any failure yields false.
 */
package io.flutter.plugins.push;

import java.lang.reflect.Method;

public class HuaWeiUtil {

    public static Boolean canHuaWeiPush() {
        boolean result = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = {String.class};
            Method get = SystemProperties.getDeclaredMethod("get", paramTypes);
            //参数
            Object[] params = {"ro.build.hw_emui_api_level"};
            Integer hiSysVersion = Integer.parseInt((String) get.invoke(SystemProperties, params));
            // The int widens to double, so levels 6 and above pass.
            result = hiSysVersion > 5.0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
