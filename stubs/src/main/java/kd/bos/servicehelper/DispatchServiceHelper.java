/*
 * Stand-in for the host platform's dispatch of calls to other clouds' services. The only service
 * called is the resume parsing (OCR) service "ai/cvp/OcrService", an outside service, played here
 * plainly: a task reads the stored file and takes each "field: value" line of its text as a parsed
 * resume field; a file with no such line cannot be parsed. Replies are the service's JSON.
 */
package kd.bos.servicehelper;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.stub.Host;

public final class DispatchServiceHelper {
    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String service = cloudId + "/" + appId + "/" + serviceName;
        if (!"ai/cvp/OcrService".equals(service)) {
            throw new IllegalArgumentException("no service " + service);
        }
        Map<String, Object> tasks = Host.current().appCache(service);
        JSONObject reply = new JSONObject(true);
        synchronized (tasks) {
            if ("createTieTask".equals(methodName)) {
                byte[] file = FileService.read(FileServiceFactory.getAttachmentFileService().getInputStream((String) params[0]));
                if (file.length == 0) {
                    return reply.fluentPut("errorCode", 1).fluentPut("description", "文件不存在或为空文件").toJSONString();
                }
                String taskId = DBServiceHelper.genStringId();
                tasks.put(taskId, new String(file, StandardCharsets.UTF_8));
                return reply.fluentPut("errorCode", 0).fluentPut("data", new JSONObject().fluentPut("taskId", taskId)).toJSONString();
            }
            if (!"queryTieTaskResult".equals(methodName)) {
                throw new IllegalArgumentException("no method " + service + "." + methodName);
            }
            if (tasks.containsKey(params[0])) {
                Map<String, String> fields = new LinkedHashMap<>();
                for (String line : ((String) tasks.get(params[0])).split("\\R")) {
                    String[] pair = line.split("[:：]", 2);
                    if (pair.length == 2 && !pair[0].trim().isEmpty()) {
                        fields.put(pair[0].trim(), pair[1].trim());
                    }
                }
                JSONObject data = new JSONObject(true).fluentPut("taskId", params[0])
                        .fluentPut("status", fields.isEmpty() ? "error" : "success")
                        .fluentPut("progress", fields.isEmpty() ? "未识别到简历内容" : JSONObject.toJSONString(fields));
                return reply.fluentPut("errorCode", 0).fluentPut("data", data).toJSONString();
            }
        }
        return reply.fluentPut("errorCode", 1).fluentPut("description", "无此解析任务：" + params[0]).toJSONString();
    }
}
