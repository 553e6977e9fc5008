/*
 * Stand-in for the sister base-data module's app parameters of the recruitment app, per org:
 * config.params["<orgId>"] of the scenario, then config.params["*"]; null when unset.
 */
package kd.tsc.tsrbd.common.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Host;

public final class AppConfigUtil {
    private AppConfigUtil() {
    }

    public static Object getTsrscAppParam(String key, long orgId) {
        JSONObject params = Host.current().config("params");
        JSONObject org = params.getJSONObject(String.valueOf(orgId));
        if (org != null && org.containsKey(key)) {
            return org.get(key);
        }
        JSONObject all = params.getJSONObject("*");
        return all == null ? null : all.get(key);
    }
}
