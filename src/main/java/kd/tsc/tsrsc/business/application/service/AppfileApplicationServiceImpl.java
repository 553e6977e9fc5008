package kd.tsc.tsrsc.business.application.service;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrsc.business.domain.appfile.service.IAppfileDomainService;

/**
 * 应聘档案应用服务（tsrsc_appfilesocial）
 */
public class AppfileApplicationServiceImpl extends CommonDomain implements IAppfileApplicationService {
    public AppfileApplicationServiceImpl() {
        super("tsrsc_appfilesocial");
    }

    @Override
    public IAppfileDomainService getMajorDomainService() {
        return IAppfileDomainService.getInstance();
    }

    @Override
    public void saveAttachmentByData(List<Map<String, Object>> attachments, DynamicObject batchRecord) {
        CommonDomain candidateDomain = new CommonDomain("tsrsc_candidate");
        long userId = RequestContext.get().getCurrUserId();
        for (Map<String, Object> attachment : attachments) {
            String fileName = String.valueOf(attachment.get("name"));
            String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
            DynamicObject candidate = new DynamicObject("tsrsc_candidate");
            candidate.set("name", name);
            candidateDomain.save(candidate);
            DynamicObject appfile = new DynamicObject("tsrsc_appfilesocial");
            appfile.set("name", name);
            appfile.set("candidate", candidate.getPkValue());
            appfile.set("org", batchRecord.get("org"));
            appfile.set("applposition", batchRecord.get("applposition"));
            Date now = new Date();
            appfile.set("creator", userId);
            appfile.set("createtime", now);
            appfile.set("modifier", userId);
            appfile.set("modifytime", now);
            Object appfileId = save(appfile);
            candidate.set("appfileid", appfileId);
            candidateDomain.save(candidate);
            AttachmentServiceHelper.saveTempAttachments("tsrsc_appfilesocial", appfileId, "tsrsc",
                    Collections.singletonMap("origresume", Collections.singletonList(attachment)));
        }
    }

    @Override
    public void saveAppFileByAI(String analysisPageId, List<Map<String, Object>> attachments, DynamicObject batchRecord) {
        throw new UnsupportedOperationException("saveAppFileByAI");
    }

    @Override
    public OperationResult saveResumeAndAtt(DynamicObject analysis, long candidateId) {
        throw new UnsupportedOperationException("saveResumeAndAtt");
    }
}
