/*
 * Turns uploaded resume attachments into recruiting records. For each attachment it creates a
 * candidate and an application file, taking the organisation and applied position from the batch
 * record, and stores the attachment as the file's original resume. Resume fields parsed by an
 * analysis service are read from the JSON in a tsrsc_rsmanalysis record's result_tag. saveResume
 * writes them onto the candidate and keeps one contact row per candidate for phone and email.
 * saveAttachmentByData passes an empty resume, saveAppFileByAI looks up a parse for each
 * attachment, and saveResumeAndAtt applies a parse to a candidate that already exists.
 */
package kd.tsc.tsrsc.business.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrsc.business.domain.appfile.service.IAppfileDomainService;

/**
 * 应聘档案应用服务（tsrsc_appfilesocial）
 */
public class AppfileApplicationServiceImpl extends CommonDomain implements IAppfileApplicationService {
    /**
     * 简历解析结果中写入候选人的字段
     */
    private static final List<String> RESUME_FIELDS = Arrays.asList("name", "gender", "graduateschool", "major",
            "education", "unitname", "position", "location");
    /**
     * 简历解析结果中写入候选人联系方式的字段
     */
    private static final List<String> CONTACT_FIELDS = Arrays.asList("phone", "peremail");
    /**
     * 简历解析结果中按名称对应基础资料的候选人字段：字段 - 基础资料
     */
    private static final Map<String, String> RESUME_BASEDATA_FIELDS = new HashMap<>();

    static {
        // Only these two fields are matched by name against base data; the other RESUME_FIELDS
        // entries are written onto the candidate as the parsed text.
        RESUME_BASEDATA_FIELDS.put("graduateschool", "tsrbd_school");
        RESUME_BASEDATA_FIELDS.put("education", "tsrbd_education");
    }

    public AppfileApplicationServiceImpl() {
        // Binds the inherited CommonDomain to tsrsc_appfilesocial, so its inherited load, queryOne
        // and save act on application files.
        super("tsrsc_appfilesocial");
    }

    @Override
    public IAppfileDomainService getMajorDomainService() {
        return IAppfileDomainService.getInstance();
    }

    @Override
    public void saveAttachmentByData(List<Map<String, Object>> attachments, DynamicObject batchRecord) {
        for (Map<String, Object> attachment : attachments) {
            // An empty resume means the candidate is named after the file, saveResume sets no
            // parsed fields, and no contact row is written.
            saveAppFile(attachment, batchRecord, new JSONObject());
        }
    }

    @Override
    public void saveAppFileByAI(String analysisPageId, List<Map<String, Object>> attachments, DynamicObject batchRecord) {
        HRBaseServiceHelper analysisHelper = new HRBaseServiceHelper("tsrsc_rsmanalysis");
        for (Map<String, Object> attachment : attachments) {
            // Only a record for this page and this attachment uid with status "1" counts as a
            // parse; any other attachment falls back to the empty resume.
            DynamicObject analysis = analysisHelper.loadOne(new QFilter[] {new QFilter("pageid", "=", analysisPageId),
                new QFilter("attachmentuid", "=", attachment.get("uid")), new QFilter("status", "=", "1")});
            // 解析失败的简历仍可保存，附件名称暂作候选人姓名
            saveAppFile(attachment, batchRecord, analysis == null ? new JSONObject() : parsedResume(analysis));
        }
    }

    @Override
    public OperationResult saveResumeAndAtt(DynamicObject analysis, long candidateId) {
        DynamicObject candidate = ICandidateApplicationService.getInstance().load(candidateId);
        // A candidate that cannot be loaded yields a failed result with a localized message
        // instead of an exception, so the caller can show it.
        if (candidate == null) {
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("候选人不存在，请重新刷新页面。", "AppfileApplicationServiceImpl_0",
                    "tsc-tsrsc-business", new Object[0]));
            return result;
        }
        return saveResume(candidate, parsedResume(analysis));
    }

    /**
     * 由一份简历附件生成候选人和应聘档案（组织、应聘职位取自批量页面），姓名取解析结果，没有时取附件名称
     */
    private void saveAppFile(Map<String, Object> attachment, DynamicObject batchRecord, JSONObject resume) {
        String fileName = String.valueOf(attachment.get("name"));
        // Cuts at the last dot, so "张三.pdf" gives "张三" and "a.b.docx" gives "a.b"; a name without
        // a dot is kept whole.
        String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        // A parsed name, when the resume has the key, overrides the one taken from the file name.
        name = resume.containsKey("name") ? resume.getString("name") : name;
        CommonDomain candidateDomain = new CommonDomain("tsrsc_candidate");
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject candidate = new DynamicObject("tsrsc_candidate");
        candidate.set("name", name);
        // The candidate is saved first so that it has a primary key for the application file's
        // candidate field.
        candidateDomain.save(candidate);
        DynamicObject appfile = new DynamicObject("tsrsc_appfilesocial");
        appfile.set("name", name);
        appfile.set("candidate", candidate.getPkValue());
        appfile.set("org", batchRecord.get("org"));
        appfile.set("applposition", batchRecord.get("applposition"));
        Date now = new Date();
        // Creator and modifier are the current user, and both times share the same instant.
        appfile.set("creator", userId);
        appfile.set("createtime", now);
        appfile.set("modifier", userId);
        appfile.set("modifytime", now);
        // The id returned by save links the candidate back to this file and is the owner of the
        // attachment below.
        Object appfileId = save(appfile);
        candidate.set("appfileid", appfileId);
        // Sets appfileid before saveResume, because saveResume runs the candidate's save operation
        // and so persists the link together with the parsed fields.
        saveResume(candidate, resume);
        // The attachment is stored under the file's origresume field as a temporary attachment of
        // this application file.
        AttachmentServiceHelper.saveTempAttachments("tsrsc_appfilesocial", appfileId, "tsrsc",
                Collections.singletonMap("origresume", Collections.singletonList(attachment)));
    }

    /**
     * 解析记录的 result_tag 为解析服务的返回，其中 data.progress 为解析出的简历字段（JSON）
     */
    private static JSONObject parsedResume(DynamicObject analysis) {
        // result_tag holds the service response; its data.progress member is itself a JSON string,
        // so it is parsed a second time.
        JSONObject data = JSON.parseObject(analysis.getString("result_tag")).getJSONObject("data");
        return JSON.parseObject(data.getString("progress"));
    }

    /**
     * 将简历字段写入候选人并保存，保存成功后写入候选人联系方式
     */
    private static OperationResult saveResume(DynamicObject candidate, JSONObject resume) {
        for (String field : RESUME_FIELDS) {
            // getString gives null for a key the resume lacks, and such fields are skipped, so the
            // candidate keeps its current value.
            Object value = resume.getString(field);
            String basedata = RESUME_BASEDATA_FIELDS.get(field);
            if (value != null && basedata != null) {
                // 基础资料按名称匹配，未匹配到的保留原值
                value = new CommonDomain(basedata).queryOne("id", new QFilter[] {new QFilter("name", "=", value)});
            }
            if (value != null) {
                candidate.set(field, value);
            }
        }
        // The candidate is saved through the platform save operation, and its result is what
        // callers receive.
        OperationResult result = OperationServiceHelper.executeOperate("save", "tsrsc_candidate",
                new DynamicObject[] {candidate}, OperateOption.create());
        // Contact data is written only when the save succeeded and the resume has a phone or an
        // email key.
        if (result.isSuccess() && CONTACT_FIELDS.stream().anyMatch(resume::containsKey)) {
            CommonDomain contactDomain = new CommonDomain("tsrsc_cancontactinfo");
            DynamicObject found = contactDomain.loadOne("id", new QFilter[] {new QFilter("candidate", "=", candidate.getPkValue())});
            // Reusing the candidate's existing contact row means that repeated parses update one
            // row instead of adding more.
            DynamicObject contact = found == null ? new DynamicObject("tsrsc_cancontactinfo") : found;
            contact.set("candidate", candidate.getPkValue());
            // Only keys present in the resume are written, so a resume with a phone but no email
            // leaves a stored email untouched.
            CONTACT_FIELDS.stream().filter(resume::containsKey).forEach(field -> contact.set(field, resume.getString(field)));
            contactDomain.save(contact);
        }
        return result;
    }
}
