/*
 * Jackson fills the public fields directly and skips unknown properties at both levels, and an
 * absent data object leaves data null, so check it before reading status.
 */
package kd.tsc.tsrsc.common.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 简历解析任务查询结果（OcrService.queryTieTaskResult 的返回），只保留解析状态和解析内容，
 * 其余字段忽略
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AiAnalysisResponse {
    /**
     * 解析任务数据
     */
    public Data data;

    /**
     * 解析任务数据：状态（success/error/处理中）和解析内容（出错时为错误说明）
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        public String status;
        public String progress;
    }
}
