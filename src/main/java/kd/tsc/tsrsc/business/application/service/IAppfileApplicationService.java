/*
 * Declares the application-file service that the batch pages and the resume-analysis pages call.
 * getInstance returns a new AppfileApplicationServiceImpl each time, and that class serves load
 * and queryOne from its CommonDomain base bound to tsrsc_appfilesocial.
 */
package kd.tsc.tsrsc.business.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.tsc.tsrsc.business.domain.appfile.service.IAppfileDomainService;

/**
 * 应聘档案应用服务
 */
public interface IAppfileApplicationService {
    static IAppfileApplicationService getInstance() {
        return new AppfileApplicationServiceImpl();
    }

    /**
     * Loads one application file by primary key through the inherited CommonDomain.
     */
    DynamicObject load(Object pk);

    /**
     * Reads only the listed fields of the file with this primary key.
     */
    DynamicObject queryOne(String selectFields, Object pk);

    /** 应聘档案领域服务 */
    IAppfileDomainService getMajorDomainService();

    /**
     * 批量新建应聘关系：每份上传的简历生成一个候选人和一份应聘档案（组织、应聘职位取自批量页面），简历作为档案的原始简历附件
     */
    void saveAttachmentByData(List<Map<String, Object>> attachments, DynamicObject batchRecord);

    /**
     * 批量新建应聘关系（简历解析）：由解析页面解析成功的简历生成候选人和应聘档案
     */
    void saveAppFileByAI(String analysisPageId, List<Map<String, Object>> attachments, DynamicObject batchRecord);

    /**
     * 将解析出的简历写入已有候选人
     */
    OperationResult saveResumeAndAtt(DynamicObject analysis, long candidateId);
}
