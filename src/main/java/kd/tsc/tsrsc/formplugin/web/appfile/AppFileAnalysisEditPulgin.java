/*
 * Drives resume-attachment parsing on a form, in single mode for one candidate or in batch mode
 * for many uploaded files. An operation starts a background job on a shared thread pool. The job
 * copies the attachments into tsrsc_appfileanalysis, calls the ai/cvp OcrService to create a parse
 * task and polls it until it finishes, then saves one tsrsc_rsmanalysis row per attachment uid,
 * scoped by page id. The background job reports back only through app-cache flags keyed by page
 * id: issuccess, isfailed and isTerminal. The progress bar's onProgress polls those flags on each
 * tick and updates the label, the attachment panel and the parent view's save buttons. Page-cache
 * entries hold the batch flag, the active attachment panel key and the task id.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.ehcache.syncstatus.MemoryCacheSyncStatusMange;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.UrlUtil;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.common.util.Lists;
import kd.tsc.tsrsc.common.util.AiAnalysisResponse;

/**
 * Form plugin that listens both to the progress bar, whose ticks poll the background job's state,
 * and to the attachment panel, where uploads and removals reset that state. All instances share
 * one static thread pool, so parse jobs from different pages compete for the same workers.
 */
public final class AppFileAnalysisEditPulgin extends HRDataBaseEdit implements ProgresssListener, UploadListener {

    private static final Log logger = LogFactory.getLog(AppFileAnalysisEditPulgin.class);
    /**
     * Static, with five workers for the whole JVM. A sixth concurrent parse request waits in the
     * pool's queue. Each running job holds a worker for as long as it polls the OCR service.
     */
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("AppFileAnalysisEditPulgin", 5);
    /**
     * Operation key that starts parsing in afterDoOperation.
     */
    private static final String LABEL_ANALYSIS = "analysis";
    /**
     * 常规按钮解析,可见可编辑
     */
    private static final String LABEL_ANALYSIS_FLEX = "analysisflex";
    /**
     * 解析完成后显示,只读
     */
    private static final String LABEL_RIGHTTEXT = "righttext";
    /**
     * Operation key that stops parsing: it sets the terminal flag and deletes this page's analysis
     * rows.
     */
    private static final String LABEL_ANALYSIS_STOP = "analysisstop";
    /**
     * 解析进行中显示,可见可编辑
     */
    private static final String LABEL_ANALYSIS_STOPFLEX = "analysisstopflex";
    /**
     * 解析失败后显示,可见可编辑
     */
    private static final String LABEL_ANALYSIS_AGAIN = "analysisagainflex";
    /**
     * 重复解析弹出,可见可编辑
     */
    private static final String ANALYSIS_CONFIRM_CALLBACK = "analysis_confirm_callback";
    /**
     * Used both as the custom-parameter name and as the page-cache key. The stored value is "1"
     * for batch mode and "0" for any other case.
     */
    private static final String CUSTOM_BATCH = "isbatch";
    /**
     * Used both as the custom-parameter name and as the app-cache key. The value must parse as a
     * long wherever a candidate is looked up.
     */
    private static final String CUSTOM_RSMID = "rsmId";
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";
    private static final String ATTACHMENTPANELAP_BATCH = "attachmentpanelapbatch";
    private static final String PROGRESSBARAP = "progressbarap";
    private static final String LABEL_TIPS = "tips";
    /**
     * Page-cache key that remembers which of the two attachment panels is active. Every helper
     * that touches attachments reads the control key from here.
     */
    private static final String ATTACHMENTPANEL_CACHE = "attachmentpanelCache";
    /**
     * Lifetime passed to every app-cache write in this plugin: rsmId, issuccess, isfailed and
     * isTerminal.
     */
    private static final int CACHE_TIMEOUT = 86400;
    private static final String TSRSC_RSMANALYSIS = "tsrsc_rsmanalysis";
    private static final String TSRSC_APPFILEANALYSIS = "tsrsc_appfileanalysis";
    private static final String BATCH_SAVE_BTN = "btnok";
    private static final String SINGLE_SAVE_BTN = "aiattsave";
    private static final String SINGLE_CANCEL_BTN = "attcancel";
    /**
     * Field on tsrsc_rsmanalysis rows that ties each stored result to the page that produced it.
     * Every lookup and delete of results filters on it.
     */
    private static final String PAGEID = "pageid";
    
    @Override
    public void beforeBindData(EventObject e) {
    	super.beforeBindData(e);
    	// Puts the label and the button groups into the initial "upload and parse" state before
    	// any mode-specific setup runs.
    	setInitLabelStyle();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Single mode is the default; only a custom parameter whose string form is exactly "1"
        // selects batch mode. If isbatch is absent altogether, rsmId is not stored either, so
        // single mode then runs without a candidate.
        String isBatch = "0";
        if (customParams.containsKey(CUSTOM_BATCH)) {
            if (customParams.get(CUSTOM_BATCH) != null && "1".equals(customParams.get(CUSTOM_BATCH).toString())) {
                //批量解析
                isBatch = "1";
            } else {
                //候选人弹屏解析
                if (customParams.get(CUSTOM_RSMID) != null) {
                    // Stored in the app cache under the page id rather than in the page cache. The
                    // background job and the upload callbacks read it back through
                    // getRsmId(pageId).
                    setRsmId(this.getView().getPageId(), customParams.get(CUSTOM_RSMID).toString());
                }
            }
        }
        // Saved so that the later callbacks, which have no custom parameters at hand, can branch
        // on the mode.
        setIsBatch(isBatch);
        // Only one panel is visible. Its key is recorded so that getAttachmentpanel resolves every
        // later read and bind to the panel the user actually sees.
        if ("1".equals(isBatch)) {
            getView().setVisible(true, ATTACHMENTPANELAP_BATCH);
            getView().setVisible(false, ATTACHMENTPANELAP);
            setAttachmentpanelap(ATTACHMENTPANELAP_BATCH);
        } else {
            getView().setVisible(false, ATTACHMENTPANELAP_BATCH);
            getView().setVisible(true, ATTACHMENTPANELAP);
            setAttachmentpanelap(ATTACHMENTPANELAP);
        }
    }
    
    @Override
    public void afterBindData(EventObject e) {
    	super.afterBindData(e);
    	// rsmId is only present in single mode with a candidate. Batch pages therefore return here
    	// and start with an empty panel.
    	String rsmId = getRsmId(this.getView().getPageId());
        if (HRStringUtils.isEmpty(rsmId)) {
            return;
        }
        // First choice: attachments already saved on tsrsc_appfileanalysis for this candidate on
        // the active panel, such as those from an earlier parse of the same candidate.
        List<Map<String, Object>> tsrscAppfileanalysis = AttachmentServiceHelper.getAttachments(TSRSC_APPFILEANALYSIS,
                rsmId, getAttachmentpanel());
        if(tsrscAppfileanalysis.size() != 0) {
        	AttachmentPanel attachmentPanel = this.getControl(getAttachmentpanel());
        	attachmentPanel.bindData(tsrscAppfileanalysis);
        } else {
        	  // Fallback: the candidate's tsrsc_appfilesocial record and its origresume
        	  // attachments. If no record exists, or the record has no such attachments, the panel
        	  // stays empty. Long.parseLong throws NumberFormatException if rsmId is not numeric.
        	  HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfilesocial");
              QFilter qFilter = new QFilter("candidate", "=", Long.parseLong(rsmId));
              DynamicObject appfileDy = serviceHelper.queryOriginalOne(new QFilter[] {qFilter});
              if (appfileDy != null) {
                  List<Map<String, Object>> oldAttachmentData =
                          AttachmentServiceHelper.getAttachments("tsrsc_appfilesocial", appfileDy.getLong("id"),"origresume");
                  if (oldAttachmentData != null && oldAttachmentData.size() > 0) {
                	  AttachmentPanel attachmentEdit = this.getControl(getAttachmentpanel());
                	  attachmentEdit.bindData(oldAttachmentData);
                  }
              }
        }
    }
    

    /**
     * Returns null until beforeBindData has stored the panel key. A null key would make getControl
     * find no panel.
     */
    private String getAttachmentpanel() {
    	return this.getView().getPageCache().get(ATTACHMENTPANEL_CACHE);
    }
    
    private void setAttachmentpanelap(String name) {
    	this.getView().getPageCache().put(ATTACHMENTPANEL_CACHE,name);
    }
    
    @Override
    public void registerListener(EventObject e) {
    	super.registerListener(e);
        // 进度条事件监听
        ProgressBar progressbar = this.getControl(PROGRESSBARAP);
        // Progress-bar ticks call onProgress, which is the only place where the background job's
        // result reaches the UI.
        progressbar.addProgressListener(this);
        // 上传附件事件监听
        // Lets afterUpload and afterRemove reset the label and clean up stored attachments and
        // results. Both panels are listened to: beforeBindData picks the active one later.
        for (String panel : new String[] {ATTACHMENTPANELAP, ATTACHMENTPANELAP_BATCH}) {
            this.<AttachmentPanel>getControl(panel).addUploadListener(this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (LABEL_ANALYSIS.equals(operateKey)) {
        	//解析过程中标记
        	setIsSuccess(this.getView().getPageId(), "0");
            // getAttachmentList reads the panel first and then the stored tsrsc_appfileanalysis
            // attachments. It returns null when both are empty.
            List<Map<String, Object>> attachmentDataList = getAttachmentList();
            //如果是单个解析，读取弹屏候选人对应的原始简历附件
            if (attachmentDataList == null || attachmentDataList.size() == 0) {
                if ("1".equals(getIsBatch())) {
                    String attachIsNullStr = 
                            ResManager.loadKDString("请先上传附件。", "AppFileAnalysisEditPulgin_0", "tsc-tsrsc-formplugin", new Object[0]);
                    this.getView().showTipNotification(attachIsNullStr);
                    return;
                } else {
                    //1.检查附件存不存在
                    String rsmId = getRsmId(this.getView().getPageId());
                    List<Map<String, Object>> originResumeAttachementList = getOriginResumeAttachementList(rsmId);
                    //如果不存在，直接提示用户并return
                    if (originResumeAttachementList == null || originResumeAttachementList.size() == 0) {
                        String attachIsNullStr = 
                                ResManager.loadKDString("请先上传附件。", "AppFileAnalysisEditPulgin_0", "tsc-tsrsc-formplugin", new Object[0]);
                        this.getView().showTipNotification(attachIsNullStr);
                        return;
                    } 
                    //否则继续完成附件回传
                }  
            }
            //单、批解析都显示“解析进行中”
            setLabelText("1");
            lockAttPlane();
            try {
            	// A non-blank task id tells onProgress that a job is already running. Storing it
            	// before bar.start() keeps the first tick from dispatching a second job.
            	setTaskId(DBServiceHelper.genStringId());
                ProgressBar bar = this.getControl(PROGRESSBARAP);
                bar.start();
                // Clears a stop request and a failure left from an earlier run. Otherwise
                // analysisBatch and onProgress would treat the new run as stopped or failed.
                setIsTerminal(this.getView().getPageId(), "0");
                setIsFailed(this.getView().getPageId(), null);
                //taskId没设置好前时，会默认为上一次解析的结果
                setIsSuccess(this.getView().getPageId(), "0");
                // The job runs on a pool thread and this request returns at once. From here on,
                // results arrive only through the app-cache flags that onProgress polls.
                if ("1".equals(getIsBatch())) {
                    threadPool.execute(this::analysisBatch);
                } else {
                    threadPool.execute(this::analysisSingle);
                }
            }catch (Exception exception) {
                logger.error("AppFileAnalysisEditPulgin->onProgress threadPool.execute error", exception);
                setLabelText("0");
                unlockAttPlane(this);
                this.getView().showErrorNotification(exception.getMessage());
        		return;
            }
            // 解析的过程中，需要新上传附件的时候，解析Structure数组不丢失，默认绑定附件
            AttachmentPanel attachmentPanel = this.getView().getControl(getAttachmentpanel());
            if (attachmentDataList != null && attachmentDataList.size() > 0) {
                attachmentPanel.bindData(attachmentDataList);
            } else {
                List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments(TSRSC_APPFILEANALYSIS,
                        getRsmId(this.getView().getPageId()), getAttachmentpanel());
                if (attachmentList.size() != 0) {
                    attachmentPanel.bindData(attachmentList);
                } else {
                    attachmentPanel.bindData(getAttachmentList());
                }
            }

            // Blocks saving in the parent while parsing: batch mode disables btnok, single mode
            // hides save and cancel. onProgress restores them when the run ends. sendFormAction is
            // needed because these changes are made to the parent view from this child plugin.
            if ("1".equals(getIsBatch())) {
                this.getView().getParentView().setEnable(false, BATCH_SAVE_BTN);
                this.getView().sendFormAction(this.getView().getParentView());
            } else {
                this.getView().getParentView().setVisible(false, SINGLE_SAVE_BTN,SINGLE_CANCEL_BTN);
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }

        if (LABEL_ANALYSIS_STOP.equals(operateKey)) {
        	AttachmentPanel attachmentPanel = this.getControl(getAttachmentpanel());
            List<Map<String, Object>> attachmentDataList = attachmentPanel.getAttachmentData();
            // Unlike the start path, only the panel's current data is checked here. There is no
            // fallback to stored attachments.
            if (attachmentDataList == null || attachmentDataList.size()==0) {
                String attachIsNullStr = 
                        ResManager.loadKDString("请先上传附件。", "AppFileAnalysisEditPulgin_0", "tsc-tsrsc-formplugin", new Object[0]);
                this.getView().showTipNotification(attachIsNullStr);
                return;
            }
        	String tips = 
            		ResManager.loadKDString("解析终止成功。", "AppFileAnalysisEditPulgin_5", "tsc-tsrsc-formplugin", new Object[0]);
        	this.getView().showSuccessNotification(tips);
            //已上传附件的解析结果丢弃
        	setLabelText("5");
        	// analysisSingle and analysisBatch check this flag before saving, and onProgress uses it to end the bar.
        	setIsTerminal(this.getView().getPageId(), "1");
        	// Deletes every result row of this page, including rows that already succeeded, so a
        	// later run parses everything again.
        	HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(TSRSC_RSMANALYSIS);
        	serviceHelper.deleteByFilter(new QFilter[] {
        			new QFilter(PAGEID,"=",this.getView().getPageId())
        	});
        }
    }

    /**
     * Returns the panel's list when it is not empty. Otherwise it returns the attachments stored
     * on tsrsc_appfileanalysis under this page's rsmId, or null when there are none.
     */
    private List<Map<String, Object>> getAttachmentList() {
        //1.获取当前界面附件上传列表
        AttachmentPanel attachmentPanel = this.getView().getControl(getAttachmentpanel());
        List<Map<String, Object>> attachmentDataList = attachmentPanel.getAttachmentData();
        // getAttachmentData取不到附件时，从附件数据库读取
        if (attachmentDataList == null || attachmentDataList.size() == 0) {
            List<Map<String, Object>> tsrscAppfileanalysis = AttachmentServiceHelper.getAttachments(TSRSC_APPFILEANALYSIS,
                    getRsmId(this.getView().getPageId()), getAttachmentpanel());
            if (tsrscAppfileanalysis.size() == 0) {
                logger.info("AppFileAnalysisEditPulgin->getAttachmentList is null");
                return null;
            }
            logger.info(
                    "AppFileAnalysisEditPulgin->attachmentPanel.getAttachmentData is null ,getAttachmentList:{}",
                    attachmentDataList);
            return tsrscAppfileanalysis;
        } else {
            logger.info("AppFileAnalysisEditPulgin->getAttachmentList:{}", attachmentDataList);
            return attachmentDataList;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the ANALYSIS_CONFIRM_CALLBACK box is handled. "Yes" repeats the start sequence from
        // afterDoOperation for single mode; any other answer returns the form to its initial
        // state.
        if (ANALYSIS_CONFIRM_CALLBACK.equals(callBackId)) {
            if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                //解析中，如果候选人信息档案已经有数据，则以新的为准，原数据失效
            	setLabelText("1");
                try {
                    // A new task id is set before the bar starts, for the same reason as in
                    // afterDoOperation: so that onProgress polls instead of starting another job.
                    setTaskId(DBServiceHelper.genStringId());
                    ProgressBar bar = this.getControl(PROGRESSBARAP);
                    bar.start();
                    setIsTerminal(this.getView().getPageId(), "0");
                    setIsFailed(this.getView().getPageId(), null);
                    //taskId没设置好前时，会默认为上一次解析的结果
                    setIsSuccess(this.getView().getPageId(), "0");
                    threadPool.execute(this::analysisSingle);
                }catch (Exception e) {
                    logger.error("AppFileAnalysisEditPulgin->onProgress threadPool.execute error", e);
                    setLabelText("0");
                    unlockAttPlane(this);
                    // The UI is reset first, and the error is then rethrown so that the framework
                    // reports it to the user.
                    throw new RuntimeException(e);
                }
            } else {
                unlockAttPlane(this);
                setLabelText("0");
                unlockAttPlane(this);
            }
        }
    }

    /**
     * Runs on a pool thread and never touches the UI directly. Its outcome is one of three:
     * issuccess "1", an isfailed message, or both flags left unchanged for onProgress to keep
     * polling. Any exception is caught and turned into an isfailed message.
     */
    private void analysisSingle() {
        try {
            logger.info("AppFileAnalysisEditPulgin->analysisSingle start");
            //1.获取附件信息
            Map<String, Object> attachmentSave = new HashMap<>();
            //这里已经处理了弹屏解析,attachmentDataList可以拿到附件
            List<Map<String, Object>> attachmentDataList = getAttachmentList();
            // Keyed by the active panel key. packageAttach uses this map only in its fallback
            // branch for the candidate's original resume.
            attachmentSave.put(getAttachmentpanel(), attachmentDataList);
            //2.检查附件是否存在
            boolean attachNotExist = checkAttachExist(this, attachmentDataList);
            if (attachNotExist) return;
            // Each entry holds the url (file id), the attachmentname and the uid of an attachment
            // copy saved on tsrsc_appfileanalysis. That uid becomes the row key for the result.
            List<Map<String, String>> attachmentParamList = packageAttach(attachmentSave, attachmentDataList);
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(TSRSC_RSMANALYSIS);
            DynamicObjectCollection analysisResultCollection = new DynamicObjectCollection();
            // Single mode accepts exactly one attachment. Two uploaded files end here with the
            // "please upload" message, just like zero files.
            if (attachmentParamList == null || attachmentParamList.size() != 1) {
                logger.info(
                        "AppFileAnalysisEditPulgin->analysisSingle->attachmentParamList is null or attachmentDataList.size()!=1");
                String error = 
                        ResManager.loadKDString("请先上传附件。", "AppFileAnalysisEditPulgin_0", "tsc-tsrsc-formplugin", new Object[0]);
                setIsFailed(this.getView().getPageId(), error);
                return;
            }
            Map<String, String> attachmentParam = attachmentParamList.get(0);
            DynamicObject resultDy = hrBaseServiceHelper.generateEmptyDynamicObject();
            String url = attachmentParam.get("url");
            String attachmentName = attachmentParam.get("attachmentname");
            String uid = attachmentParam.get("uid");
            resultDy.set(PAGEID, this.getView().getPageId());
            resultDy.set("attachmentname", attachmentName);
            resultDy.set("attachmentuid", uid);
            // If this page already has a successful row for the same uid, the job reports success
            // without calling the service. Example: clicking parse twice on the same file finishes
            // at once the second time.
            DynamicObject analysisResultDy = getAnalysisResultIfExist(this.getView().getPageId(), uid);
            //解析已有结果直接跳过
            if (analysisResultDy != null) {
                setIsSuccess(this.getView().getPageId(), "1");
                return;
            }
             //create task
            String taskResult = createAnalysisTask(url);
            JSONObject jsonObject = JSONObject.parseObject(taskResult);
            String analysisError = 
                    ResManager.loadKDString("数据解析失败", "AppFileAnalysisEditPulgin_13", "tsc-tsrsc-formplugin", new Object[0]);
            // If task creation fails, the service's description, or a default text when that is
            // empty, becomes both the failure message and the row's result_tag. The row is still
            // saved with status "0".
            if (jsonObject.getIntValue("errorCode") != 0) {
                String description = jsonObject.getString("description");
                if (HRStringUtils.isEmpty(description)) {
                    String error = 
                            ResManager.loadKDString("创建解析任务失败", "AppFileAnalysisEditPulgin_21", "tsc-tsrsc-formplugin", new Object[0]);
                    setIsFailed(this.getView().getPageId(), error);
                    resultDy.set("result_tag", error);
                } else {
                    setIsFailed(this.getView().getPageId(), jsonObject.getString("description"));
                    resultDy.set("result_tag", jsonObject.getString("description"));
                }
                resultDy.set("status", "0");
                analysisResultCollection.add(resultDy);
            } else {
                //query task
                if (jsonObject.get("data") != null) {
                    String taskId = ((JSONObject) jsonObject.get("data")).get("taskId").toString();
                    resultDy.set("taskId", taskId);
                    // Blocks this pool thread, polling once a second, until the task reports
                    // success or error. An empty string means no final status was received.
                    String analysisResult = getAnalysisResult(taskId);
                    if (HRStringUtils.isEmpty(analysisResult)) {
                        setIsFailed(this.getView().getPageId(), analysisError);
                    } else {
                        resultDy.set("status", "1");
                        ObjectMapper mapper = new ObjectMapper();
                        AiAnalysisResponse aiAnalysisResponse = mapper.readValue(analysisResult, AiAnalysisResponse.class);
                        // Only a response whose data is present and whose status is not "error" is
                        // stored as result_tag, serialised back to JSON. Otherwise the job reports
                        // a parse failure.
                        if(aiAnalysisResponse.data !=null && !"error".equals(aiAnalysisResponse.data.status)) {
                            String resultJson = JSONObject.toJSONString(aiAnalysisResponse);
                            logger.info("AppFileAnalysisEditPulgin-> analysis result, data status:{}", aiAnalysisResponse.data.status);
                            resultDy.set("result_tag", resultJson);
                        } else {//解析失败
                            resultDy.set("status", "0");
                            setIsFailed(this.getView().getPageId(), analysisError);
                        }
                    }
                    analysisResultCollection.add(resultDy);
                } else {
                    resultDy.set("status", "0");
                    resultDy.set("result_tag", jsonObject.getString("description"));
                    analysisResultCollection.add(resultDy);
                }
            }
            // A stop request made while the service worked discards the result, as in analysisBatch.
            if ("1".equals(getIsTerminal(this))) {
                logger.info("AppFileAnalysisEditPulgin->analysisSingle, user terminal");
                return;
            }
            // Saves every prepared row in a single save operation.
            OperationResult operationResult = operationSaveDyc(analysisResultCollection);
            if (operationResult.isSuccess()) {
                // Rows whose status is true count as successes. With none, issuccess stays "0"
                // from the start of the run, so onProgress picks up the isfailed message.
                List<DynamicObject> successList = analysisResultCollection.stream().filter(dy -> dy.getBoolean("status")).collect(Collectors.toList());
                if (successList.size() == 0) {
                    //所有解析结果都失败，提示报错；反之部分失败，回填结果给用户
                    String text = 
                            ResManager.loadKDString("数据解析失败", "AppFileAnalysisEditPulgin_13", "tsc-tsrsc-formplugin", new Object[0]);
                    setIsFailed(this.getView().getPageId(), text);
                } else {
                    setIsSuccess(this.getView().getPageId(), "1");
                }
                return;
            } else {
                unlockAttPlane(this);
                setIsSuccess(this.getView().getPageId(), "0");
                if (operationResult.getMessage() == null) {
                    String error = 
                            ResManager.loadKDString("解析结果保存失败", "AppFileAnalysisEditPulgin_20", "tsc-tsrsc-formplugin", new Object[0]);
                    setIsFailed(this.getView().getPageId(), error);
                } else {
                    setIsFailed(this.getView().getPageId(), operationResult.getMessage());
                }
            }
        } catch (Exception e) {
            // Also catches the InterruptedException that getAnalysisResult raises for any polling
            // error. An exception without a message gets a localized default text.
            setIsSuccess(this.getView().getPageId(), "0");
            logger.error("AppFileAnalysisEditPulgin->Analysis failed,error:{}", e.getMessage(), e);
            if (e.getMessage() == null) {
                String error = 
                        ResManager.loadKDString("数据解析异常", "AppFileAnalysisEditPulgin_13", "tsc-tsrsc-formplugin", new Object[0]);
                setIsFailed(this.getView().getPageId(), error);
            } else {
                setIsFailed(this.getView().getPageId(), e.getMessage());
            }
            return;
        }
        // Reached only after a failed save, which onProgress then reports with its message.
        setIsSuccess(this.getView().getPageId(), "0");
    }

    /**
     * Batch counterpart of analysisSingle. Each attachment gets its own OCR task, and a failure on
     * one file is recorded in that file's row instead of stopping the run. Rows are looked up per
     * uid and page, so rerunning after a partial failure redoes only the failed or new files.
     */
    private void analysisBatch() {
        try {
            logger.info("AppFileAnalysisEditPulgin->analysisBatch start");
            //1.获取附件信息
            Map<String, Object> attachmentSave = new HashMap<>();
            List<Map<String, Object>> attachmentDataList = getAttachmentList();
            attachmentSave.put(getAttachmentpanel(), attachmentDataList);
            List<Map<String, String>> attachmentParamList = packageAttach(attachmentSave, attachmentDataList);
            // Null comes back only in batch mode when there are no attachments at all.
            if (attachmentParamList == null) {
                String error = 
                        ResManager.loadKDString("请先上传附件。", "AppFileAnalysisEditPulgin_0", "tsc-tsrsc-formplugin", new Object[0]);
                setIsFailed(this.getView().getPageId(), error);
                return;
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(TSRSC_RSMANALYSIS);
            DynamicObjectCollection analysisResultCollection = new DynamicObjectCollection();
            for (Map<String, String> attachmentParam : attachmentParamList) {
                String url = attachmentParam.get("url");
                String attachmentName = attachmentParam.get("attachmentname");
                String uid = attachmentParam.get("uid");
                QFilter uidQFilter = new QFilter("attachmentuid", "=", uid);
                QFilter pageIdQFilter = new QFilter(PAGEID, "=", this.getView().getPageId());
                // Looks up the existing result for this file on this page. It decides between
                // creating a new row and retrying the old one.
                DynamicObject storedResult = BusinessDataServiceHelper.loadSingle(TSRSC_RSMANALYSIS, new QFilter[] {uidQFilter,pageIdQFilter});
                DynamicObject resultDy;
                if (storedResult == null) {
                    resultDy = hrBaseServiceHelper.generateEmptyDynamicObject();
                    resultDy.set(PAGEID, this.getView().getPageId());
                    resultDy.set("attachmentname", attachmentName);
                    resultDy.set("attachmentuid", uid);
                } else {//没分析过的重新分析、分析失败的重新分析、解析成功跳过该次分析
                    // A row that already succeeded is skipped. Example: with three files of which
                    // one failed before, a rerun creates a task only for the failed one.
                    if (storedResult.getBoolean("status")) {
                        continue;
                    }
                    resultDy=storedResult;
                }
                //create task
                String taskResult = createAnalysisTask(url);
                JSONObject jsonObject = JSONObject.parseObject(taskResult);
                String analysisError = ResManager.loadKDString("数据解析失败", "AppFileAnalysisEditPulgin_13", "tsc-tsrsc-formplugin", new Object[0]);
                // When task creation fails, the error is recorded in this file's row and the loop
                // goes on to the next file.
                if (jsonObject.getIntValue("errorCode") != 0) {
                    resultDy.set("status", "0");
                    resultDy.set("result_tag", jsonObject.getString("description"));
                    analysisResultCollection.add(resultDy);
                } else {
                    //query task
                    if (jsonObject.get("data") != null) {
                        String taskId = ((JSONObject) jsonObject.get("data")).get("taskId").toString();
                        resultDy.set("taskId", taskId);
                        String analysisResult = getAnalysisResult(taskId);
                        if (HRStringUtils.isEmpty(analysisResult)) {
                            resultDy.set("status", "0");
                        } else {
                            resultDy.set("status", "1");
                            ObjectMapper mapper = new ObjectMapper();
                            AiAnalysisResponse aiAnalysisResponse = mapper.readValue(analysisResult, AiAnalysisResponse.class);
                            if(aiAnalysisResponse.data !=null && !"error".equals(aiAnalysisResponse.data.status)) {
                                String resultJson = JSONObject.toJSONString(aiAnalysisResponse);
                                logger.info("AppFileAnalysisEditPulgin-> analysis result, data status:{}", aiAnalysisResponse.data.status);
                                resultDy.set("result_tag", resultJson);
                            } else {//解析中出现问题。
                                // A finished task that reports "error" stores its progress text,
                                // or a default parse-failure text when data is absent. The row is
                                // marked failed.
                                resultDy.set("result_tag", aiAnalysisResponse.data==null?analysisError:aiAnalysisResponse.data.progress);
                                resultDy.set("status", "0");
                            }
                        }
                        analysisResultCollection.add(resultDy);
                    } else {
                        resultDy.set("status", "0");
                        resultDy.set("result_tag", jsonObject.getString("description"));
                        analysisResultCollection.add(resultDy);
                    }
                }
            }
            // Nothing was new because every file had already succeeded. The run then counts as a
            // success unless the user stopped it meanwhile.
            if (analysisResultCollection.size() == 0) {
            	logger.info("AppFileAnalysisEditPulgin->analysisBatch no data");
                if ("1".equals(getIsTerminal(this))) {
                    logger.info("AppFileAnalysisEditPulgin->analysisBatch, user terminal");
                    return;
                }
                setIsSuccess(this.getView().getPageId(), "1");
                return;
            }
            // Deletes this page's other stored rows whose uid appears in the collection, before the
            // collection is saved.
            filterSavedAnalysisResult(analysisResultCollection);
            
            // Checked after all the remote calls. A stop request made during the loop discards the
            // whole batch by skipping the save and leaving issuccess unset.
            if ("1".equals(getIsTerminal(this))) {
                logger.info("AppFileAnalysisEditPulgin->analysisBatch, user terminal");
                return;
            }
            OperationResult operationResult = operationSaveDyc(analysisResultCollection);
            logger.info("AppFileAnalysisEditPulgin->operationResult :{}",operationResult);
            // On success, onProgress chooses among all-success, partial and all-failed labels by
            // reading the saved rows again.
            if (operationResult.isSuccess()) {
                setIsSuccess(this.getView().getPageId(), "1");
                return;
            } else {
                unlockAttPlane(this);
                setIsSuccess(this.getView().getPageId(), "0");
                if (operationResult.getMessage() == null) {
                    String error = 
                            ResManager.loadKDString("解析结果保存失败", "AppFileAnalysisEditPulgin_20", "tsc-tsrsc-formplugin", new Object[0]);
                    setIsFailed(this.getView().getPageId(), error);
                } else {
                    setIsFailed(this.getView().getPageId(), operationResult.getMessage());
                }
            }
        } catch (Exception e) {
            setIsSuccess(this.getView().getPageId(), "0");
            logger.error("AppFileAnalysisEditPulgin->Analysis failed,error:{}", e.getMessage(), e);
            if (e.getMessage() == null) {
                String error = 
                        ResManager.loadKDString("数据解析异常", "AppFileAnalysisEditPulgin_13", "tsc-tsrsc-formplugin", new Object[0]);
                setIsFailed(this.getView().getPageId(), error);
            } else {
                setIsFailed(this.getView().getPageId(), e.getMessage());
            }
            return;
        }
        // Reached only after a failed save, which onProgress then reports with its message.
        setIsSuccess(this.getView().getPageId(), "0");
    }
    
    /**
     * Loads only the uids of this page's rows. With none stored there is nothing to delete. Each
     * delete filters on both uid and page, so rows of other pages are kept, and spares the row
     * itself when it was loaded to be parsed again.
     */
    private void filterSavedAnalysisResult(DynamicObjectCollection analysisResultCollection) {
        QFilter pageIdQFilter = new QFilter(PAGEID, "=", this.getView().getPageId());
        DynamicObject[] storedResults = BusinessDataServiceHelper.load(TSRSC_RSMANALYSIS, "id,status,attachmentuid,pageid", new QFilter[] {pageIdQFilter});
        if (storedResults == null || storedResults.length == 0) {
            return;
        }
        //已存在解析结果的文件
        List<String> attachmentuidList = Arrays.stream(storedResults).map(dynamicObject -> dynamicObject.getString("attachmentuid")).collect(Collectors.toList());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(TSRSC_RSMANALYSIS);
        analysisResultCollection.forEach(dy ->{
        	if(attachmentuidList.contains(dy.getString("attachmentuid"))) {
        		logger.info("AppFileAnalysisEditPulgin->filterSavedAnalysisResult, dy:{}", dy);
        		QFilter uidQFilter = new QFilter("attachmentuid", "=", dy.getString("attachmentuid"));
        		serviceHelper.deleteByFilter(new QFilter[] {uidQFilter,pageIdQFilter,new QFilter("id", "!=", dy.getLong("id"))});
        	}
        });
    }

    /**
     * Uses allMatch, so a page with no rows counts as all-successful. dealBatchAnalysisSuccess
     * then shows the success label.
     */
    private boolean checkAllSuccess() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(TSRSC_RSMANALYSIS);
        QFilter pageIdFilter = new QFilter(PAGEID, "=", this.getView().getPageId());
        DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id,status", new QFilter[] {pageIdFilter});
        return dynamicObjects.stream().allMatch(dy -> dy.getBoolean("status"));
    }

    /**
     * Uses noneMatch, which is also true for no rows. It is only reached after checkAllSuccess has
     * returned false, so at least one row exists.
     */
    private boolean checkAllFailed() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(TSRSC_RSMANALYSIS);
        QFilter pageIdFilter = new QFilter(PAGEID, "=", this.getView().getPageId());
        DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id,status", new QFilter[] {pageIdFilter});
        return dynamicObjects.stream().noneMatch(dy -> dy.getBoolean("status"));
    }
    
    /**
     * Matches only successful rows, so a failed earlier attempt on the same uid does not stop a
     * new parse.
     */
    private DynamicObject getAnalysisResultIfExist(String pageId, String uid) {
      HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(TSRSC_RSMANALYSIS);
      QFilter uidQFilter = new QFilter("attachmentuid", "=", uid);
      QFilter pageIdQFilter = new QFilter(PAGEID, "=", pageId);
      QFilter statusQFilter = new QFilter("status", "=", "1");
      return serviceHelper.loadOne(new QFilter[] {uidQFilter,pageIdQFilter,statusQFilter});
    }

    /**
     * Copies each attachment into tsrsc_appfileanalysis under this page's rsmId with
     * saveTempAttachments. It returns one map per saved row, with ffileid as url, fattachmentname
     * as attachmentname and fnumber as uid.
     */
    private List<Map<String, String>> packageAttach(Map<String, Object> attachmentSave,
            List<Map<String, Object>> attachmentDataList) {
        List<Map<String, String>> attachmentParamList = new ArrayList<>(16);
        if (attachmentDataList != null && attachmentDataList.size() != 0) {
            logger.info("AppFileAnalysisEditPulgin->packageAttach->attachmentDataList:{}", attachmentDataList);
            attachmentDataList.forEach(attachment -> {
                HashMap<String, Object> attachmentSaveTemp = new HashMap<>();
                // A non-empty billPkId marks an attachment that already belongs to a saved record.
                // Its file is first copied into the temp file cache with getTempUrl. Other entries
                // are passed on unchanged.
                if (!HRStringUtils.isEmpty(attachment.get("billPkId").toString())) {
                    List<Map<String, Object>> newUrlList = getTempUrl("tsrsc_appfilesocial", attachment);
                    attachmentSaveTemp.put(getAttachmentpanel(), newUrlList);
                } else {
                	attachmentSaveTemp.put(getAttachmentpanel(), Lists.newArrayList(attachment));
                }
                DynamicObjectCollection dynamicObjects =
                        AttachmentServiceHelper.saveTempAttachments(TSRSC_APPFILEANALYSIS,
                                getRsmId(this.getView().getPageId()), "tsrsc", attachmentSaveTemp);
                for (DynamicObject dynamicObject : dynamicObjects) {
                    Map<String, String> attachmentParam = new HashMap<>();
                    attachmentParam.put("url", dynamicObject.get("ffileid").toString());
                    attachmentParam.put("attachmentname", dynamicObject.get("fattachmentname").toString());
                    attachmentParam.put("uid", dynamicObject.get("fnumber").toString());
                    attachmentParamList.add(attachmentParam);
                }
            });
        } else {
        	//批量解析没有附件时直接返回
        	if("1".equals(getIsBatch())) {
        		return null;
        	}
            logger.info("AppFileAnalysisEditPulgin->packageAttach->attachmentDataList is null");
            // 2.兼容旧数据，附件管理器找不到附件，去旧附件表中读取
            String rsmId = getRsmId(this.getView().getPageId());
            List<Map<String, Object>> originResumenAttachmentData = getOriginResumeAttachementList(rsmId);
            logger.info("AppFileAnalysisEditPulgin->packageAttach->originResumenAttachmentData:{}", originResumenAttachmentData);
            // Only the first original resume attachment of the candidate is copied and parsed.
            List<Map<String, Object>> newUrlList = getTempUrl("tsrsc_appfilesocial", originResumenAttachmentData.get(0));
            attachmentSave.put(getAttachmentpanel(), newUrlList);
            DynamicObjectCollection dynamicObjects =
                    AttachmentServiceHelper.saveTempAttachments(TSRSC_APPFILEANALYSIS,
                            getRsmId(this.getView().getPageId()), "tsrsc", attachmentSave);
            for (DynamicObject dynamicObject : dynamicObjects) {
                Map<String, String> attachmentParam = new HashMap<>();
                attachmentParam.put("url", dynamicObject.get("ffileid").toString());
                attachmentParam.put("attachmentname", dynamicObject.get("fattachmentname").toString());
                attachmentParam.put("uid", dynamicObject.get("fnumber").toString());
                attachmentParamList.add(attachmentParam);
            }
        }
        logger.info("AppFileAnalysisEditPulgin->packageAttach,attachmentParamList:{}", attachmentParamList);
        return attachmentParamList;
    }

    /**
     * Returns true when the attachment is missing. Only an empty current list combined with a null
     * original-resume lookup counts as missing; an empty original list returns false here.
     */
    private boolean checkAttachExist(AppFileAnalysisEditPulgin plugin,List<Map<String, Object>> attachmentDataList) {
        if (attachmentDataList == null || attachmentDataList.size() == 0) {
            //1.检查附件存不存在,检查弹屏时是否传入简历的附件
            String rsmId = getRsmId(this.getView().getPageId());
            List<Map<String, Object>> originResumenAttachmentData = getOriginResumeAttachementList(rsmId);
            //如果不存在，直接提示用户并return
            if (originResumenAttachmentData == null) {
                String error = 
                		ResManager.loadKDString("请先上传附件。", "AppFileAnalysisEditPulgin_0", "tsc-tsrsc-formplugin", new Object[0]);
                setIsFailed(plugin.getView().getPageId(), error);
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the candidate's tsrsc_appfilesocial record and returns its origresume attachments. It
     * returns null when no record exists. Long.parseLong throws NumberFormatException for a null
     * or non-numeric rsmId.
     */
    private static List<Map<String, Object>> getOriginResumeAttachementList(String rsmId) {
        //1.人才库候选人简历
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfilesocial");
        QFilter qFilter = new QFilter("candidate", "=", Long.parseLong(rsmId));
        DynamicObject appfileDy = serviceHelper.queryOriginalOne(new QFilter[] {qFilter});
        if (appfileDy == null) {
            return null;
        }

        //2.读取候选人的原始简历附件
        return AttachmentServiceHelper.getAttachments("tsrsc_appfilesocial", appfileDy.getLong("id"),"origresume");
    }

    /**
     * Calls createTieTask with fixed arguments: all pages, a fixed plan number, the
     * tsrsc_appfilesocial business object and bill id "0". The only per-call input is the file url
     * from packageAttach. The raw JSON reply is returned unparsed.
     */
    private String createAnalysisTask(String url) {
        String pageListStr = "all";
        String planNumber = "ie_mp_0586D11E";
        String businessObj = "tsrsc_appfilesocial";
        String billId = "0";
        String taskResult = (String) DispatchServiceHelper.invokeBizService("ai", "cvp", 
                "OcrService", "createTieTask", new Object[] {url,pageListStr,planNumber,businessObj,billId});
        logger.info("createTieTask result:{}",taskResult);
        return taskResult;
    }
    
    /**
     * isfailed holds a failure message. An empty or absent value means that no failure has been
     * reported.
     */
    private String getIsFailed(AppFileAnalysisEditPulgin plugin) {
        IHRAppCache appCache = HRAppCache.get(plugin.getView().getPageId());
        return appCache.get("isfailed", String.class);
    }

    private void setIsFailed(String pageId, String failedMsg) {
        IHRAppCache appCache = HRAppCache.get(pageId);
        appCache.put("isfailed", failedMsg, CACHE_TIMEOUT);
    }

    private String getIsSuccess(AppFileAnalysisEditPulgin plugin) {
        IHRAppCache appCache = HRAppCache.get(plugin.getView().getPageId());
        return appCache.get("issuccess", String.class);
    }

    /**
     * issuccess is "1" when the background job has finished successfully and "0" otherwise. It is
     * written from both threads, so each side resets it once it has acted on it.
     */
    private void setIsSuccess(String pageId, String isSuccess) {
    	IHRAppCache appCache = HRAppCache.get(pageId);
        appCache.put("issuccess", isSuccess, CACHE_TIMEOUT);
    }

    /**
     * isTerminal is "1" after the stop operation and is reset to "0" when a new run starts or a
     * run ends.
     */
    private String getIsTerminal(AppFileAnalysisEditPulgin plugin) {
        IHRAppCache appCache = HRAppCache.get(plugin.getView().getPageId());
        String isTerminal = appCache.get("isTerminal", String.class);
        logger.info("AppFileAnalysisEditPulgin->getIsTerminal,isTerminal:{}", isTerminal);
        return isTerminal;
    }

    /**
     * The batch flag lives in the page cache, unlike the per-job flags, which live in the
     * page-id-keyed app cache.
     */
    private void setIsBatch(String isBatch) {
        this.getView().getPageCache().put(CUSTOM_BATCH, isBatch);
    }

    private String getIsBatch() {
        return this.getView().getPageCache().get(CUSTOM_BATCH);
    }

    private void setRsmId(String pageId, String rsmId) {
    	IHRAppCache appCache = HRAppCache.get(pageId);
        appCache.put(CUSTOM_RSMID, rsmId, CACHE_TIMEOUT);
    }

    private String getRsmId(String pageId) {
    	IHRAppCache appCache = HRAppCache.get(pageId);
    	return appCache.get(CUSTOM_RSMID, String.class);
    }

    private void setIsTerminal(String pageId,String isTerminal) {
        logger.info("AppFileAnalysisEditPulgin->setIsTerminal,isTerminal:{}", isTerminal);
        IHRAppCache appCache = HRAppCache.get(pageId);
        appCache.put("isTerminal", isTerminal, CACHE_TIMEOUT);
    }
    
    /**
     * Status codes: "0" initial, "1" parsing, "2" success, "3" partial failure, "4" failure, "5"
     * terminated. Every code except "1" unlocks the attachment panel first. An unknown code only
     * unlocks the panel and leaves the label as it is.
     */
    private void setLabelText(String status) {
        logger.info("AppFileAnalysisEditPulgin->setLabelText,status:{}",status);
        if (!"1".equals(status)) {
            unlockAttPlane(this);
        }
        Label label = this.getControl(LABEL_TIPS);
        //初始状态显示
        if ("0".equals(status)) {
        	setInitLabelStyle();
        }
        //发起解析的时候状态
        if ("1".equals(status)) {
        	String text = 
            		ResManager.loadKDString("简历解析中...", "AppFileAnalysisEditPulgin_3", "tsc-tsrsc-formplugin", new Object[0]);
            label.setText(text);
            label.hideTips();
            this.getView().setVisible(true, LABEL_ANALYSIS_STOPFLEX);
            this.getView().setVisible(false, LABEL_ANALYSIS_FLEX);
            this.getView().setVisible(false, LABEL_ANALYSIS_AGAIN);
            this.getView().setVisible(false, LABEL_RIGHTTEXT);
        }
        //解析成功的时候
        if ("2".equals(status)) {
        	String text = 
            		ResManager.loadKDString("简历解析成功", "AppFileAnalysisEditPulgin_7", "tsc-tsrsc-formplugin", new Object[0]);
            label.setText(text);
            label.hideTips();
            this.getView().setVisible(false, LABEL_ANALYSIS_FLEX);
            this.getView().setVisible(false, LABEL_ANALYSIS_STOPFLEX);
            this.getView().setVisible(false, LABEL_ANALYSIS_AGAIN);
            this.getView().setVisible(true, LABEL_RIGHTTEXT);
        }
        //解析部分失败时
        if ("3".equals(status)) {
            // The partial-failure and failure labels carry a tip listing the failed file names,
            // read fresh from the stored rows.
            String text = 
            		ResManager.loadKDString("简历解析部分失败", "AppFileAnalysisEditPulgin_16", "tsc-tsrsc-formplugin", new Object[0]);
            label.setText(text);
            Tips tips = new Tips();
            String errorMsg = getErrorMsg();
            tips.setContent(new LocaleString(errorMsg));
            tips.setType("text");
            label.addTips(tips);
            this.getView().setVisible(false, LABEL_ANALYSIS_FLEX);
            this.getView().setVisible(false, LABEL_ANALYSIS_STOPFLEX);
            this.getView().setVisible(true, LABEL_ANALYSIS_AGAIN);
            this.getView().setVisible(false, LABEL_RIGHTTEXT);
        }
        //解析报错(超时)时
        if ("4".equals(status)) {
            String text = 
            		ResManager.loadKDString("简历解析失败", "AppFileAnalysisEditPulgin_17", "tsc-tsrsc-formplugin", new Object[0]);
            label.setText(text);
            Tips tips = new Tips();
            String errorMsg = getErrorMsg();
            tips.setContent(new LocaleString(errorMsg));
            tips.setType("text");
            label.addTips(tips);
            this.getView().setVisible(false, LABEL_ANALYSIS_FLEX);
            this.getView().setVisible(false, LABEL_ANALYSIS_STOPFLEX);
            this.getView().setVisible(true, LABEL_ANALYSIS_AGAIN);
            this.getView().setVisible(false, LABEL_RIGHTTEXT);
        }
        //解析终止
        if ("5".equals(status)) {
            String text = 
            		ResManager.loadKDString("简历解析终止", "AppFileAnalysisEditPulgin_18", "tsc-tsrsc-formplugin", new Object[0]);
            label.setText(text);
            label.hideTips();
            this.getView().setVisible(false, LABEL_ANALYSIS_FLEX);
            this.getView().setVisible(false, LABEL_ANALYSIS_STOPFLEX);
            this.getView().setVisible(true, LABEL_ANALYSIS_AGAIN);
            this.getView().setVisible(false, LABEL_RIGHTTEXT);
        }
    }
    
    /**
     * Shows the upload prompt, with only the start-parse group visible. It is used for the first
     * display and for status "0".
     */
    private void setInitLabelStyle() {
    	Label label = this.getControl(LABEL_TIPS);
        String text = 
        		ResManager.loadKDString("上传原始简历附件并保存，解析内容将自动填充到简历", "AppFileAnalysisEditPulgin_14", "tsc-tsrsc-formplugin", new Object[0]);
        label.setText(text);
        label.hideTips();
        this.getView().setVisible(true, LABEL_ANALYSIS_FLEX);
        this.getView().setVisible(false, LABEL_ANALYSIS_STOPFLEX);
        this.getView().setVisible(false, LABEL_ANALYSIS_AGAIN);
        this.getView().setVisible(false, LABEL_RIGHTTEXT);
    }
    
    /**
     * Builds the failure tip: a fixed explanation followed by the names of this page's failed
     * rows, separated by spaces. With no failed rows, only the explanation is returned.
     */
    private String getErrorMsg() {
        String errorMsg = 
        		ResManager.loadKDString("解析失败的候选人仍可保存，原始简历附件名称将暂时作为候选人姓名，后续可在简历中修改。解析失败数据：", "AppFileAnalysisEditPulgin_22", "tsc-tsrsc-formplugin", new Object[0]);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(TSRSC_RSMANALYSIS);
        QFilter pageIdQFilter = new QFilter(PAGEID, "=", getView().getPageId());
        QFilter statusQFilter = new QFilter("status", "=", false);

        DynamicObject[] dynamicObjects = hrBaseServiceHelper.queryOriginalArray("id,attachmentname,result_tag,attachmentuid", new QFilter[] {pageIdQFilter,statusQFilter});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return errorMsg;
        }
        //采用uid作为唯一标识去重
        List<DynamicObject> distinctTasks = Arrays.stream(dynamicObjects)
                .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing((DynamicObject dy) -> dy.getString("attachmentuid")))), ArrayList::new));
        List<String> detailList = distinctTasks.stream().map(
                dy -> dy.getString("attachmentname")).collect(Collectors.toList());
        if (detailList.size() > 0) {
            errorMsg = errorMsg + String.join(" ", detailList);
        }
        return errorMsg;
    }
    
    private void lockAttPlane() {
    	logger.info("AppFileAnalysisEditPulgin->lockAttPlane");
        // Disables the active panel while a job runs, so that the list being parsed cannot change.
        this.getView().setEnable(false, getAttachmentpanel());
    }

    /**
     * Both null checks let this run when the panel control or its view is not available.
     * updateView pushes the re-enabled state to the client.
     */
    private void unlockAttPlane(AppFileAnalysisEditPulgin plugin) {
    	logger.info("AppFileAnalysisEditPulgin->unlockAttPlane");
        AttachmentPanel attachmentPanel = plugin.getControl(getAttachmentpanel());
        if (attachmentPanel != null) {
        	if (attachmentPanel.getView() != null) {
        		plugin.getView().setEnable(true, getAttachmentpanel());
                attachmentPanel.getView().updateView();
        	}
        }
    }
    
    /**
     * Used only as a started or not-started marker for onProgress. Its value is never sent to the
     * OCR service.
     */
    private String getTaskId() {
        return this.getPageCache().get("taskid");
    }

    private void setTaskId(String taskId) {
        this.getPageCache().put("taskid", taskId);
    }

    /**
     * Called on each progress-bar tick. A blank task id means that no job was started through the
     * operations, so this tick starts one. Otherwise the flags are read in priority order:
     * success, then terminated, then failed; if none is set, the bar is kept running.
     */
    @Override
    public void onProgress(ProgressEvent progressEvent) {
        String taskId = getTaskId();
        logger.info("AppFileAnalysisEditPulgin->onProgress taskid:{}", taskId);
        if (StringUtils.isBlank(taskId)) {
            // The new id is stored only after dispatch. If execute throws, the error is logged and
            // the id is still stored, so later ticks poll instead of dispatching again.
            taskId = DBServiceHelper.genStringId();
            try {
                if ("1".equals(getIsBatch())) {
                    threadPool.execute(this::analysisBatch);
                } else {
                    threadPool.execute(this::analysisSingle);
                }
            } catch (Exception e) {
                logger.error("AppFileAnalysisEditPulgin->onProgress threadPool.execute error", e);
            }
            logger.info("AppFileAnalysisEditPulgin->onProgress threadPool.execute,taskid:{}", taskId);
            setTaskId(taskId);
        } else {
            try {
                ProgressBar bar = this.getControl(PROGRESSBARAP);
                // Success is checked first. A run that finished just before the stop request is
                // therefore reported as finished, not as terminated.
                if ("1".equals(getIsSuccess(this))) {
        			if(!"1".equals(getIsBatch())) {
        				logger.info("AppFileAnalysisEditPulgin->onProgress stop");
        				dealSingleAnalysisSuccess(bar);
        			}else {
        				dealBatchAnalysisSuccess(bar);
        			}
        		} else if("1".equals(getIsTerminal(this))){
        			// 终止解析的时候解析状态改成“终止解析”,其他时候进入解析成功或者失败阶段,前者优先级高于后者
        			setLabelText("5");
                    bar.stop();
                    setIsSuccess(this.getView().getPageId(), "0");
                    if ("1".equals(getIsBatch())) {
                        this.getView().getParentView().setEnable(true, BATCH_SAVE_BTN);
                        this.getView().sendFormAction(this.getView().getParentView());
                    } else {
                        this.getView().getParentView().setVisible(true, SINGLE_SAVE_BTN,SINGLE_CANCEL_BTN);
                        this.getView().sendFormAction(this.getView().getParentView());
                    }
                }else if (!HRStringUtils.isEmpty(getIsFailed(this))) {
                    bar.stop();
                    setIsSuccess(this.getView().getPageId(), "0");
                    this.getView().showErrorNotification(getIsFailed(this));
                    setLabelText("4");
                    if ("1".equals(getIsBatch())) {
                        this.getView().getParentView().setEnable(true, BATCH_SAVE_BTN);
                        this.getView().sendFormAction(this.getView().getParentView());
                    } else {
                        this.getView().getParentView().setVisible(true, SINGLE_SAVE_BTN,SINGLE_CANCEL_BTN);
                        this.getView().sendFormAction(this.getView().getParentView());
                    }
                }else {
                    // With no flag set yet, the bar is held at progress 1 and keeps running, so
                    // the next tick polls again.
                    progressEvent.setProgress(1);
                }
            } catch (Exception e) {
                // Any UI error while handling a tick resets the label and flags and restores the
                // parent buttons. It then rethrows, so the bar does not keep failing silently.
                resetFlags();
                if ("1".equals(getIsBatch())) {
                    this.getView().getParentView().setEnable(true, BATCH_SAVE_BTN);
                    this.getView().sendFormAction(this.getView().getParentView());
                } else {
                    this.getView().getParentView().setVisible(true, SINGLE_SAVE_BTN,SINGLE_CANCEL_BTN);
                    this.getView().sendFormAction(this.getView().getParentView());
                }
                throw new RuntimeException(e);
            }
        }
    }


	/**
	 * Ends a successful single run: it notifies the parent, shows the success label and stops the
	 * bar. It clears both flags so that the next tick and the next run start clean, and restores
	 * save and cancel.
	 */
	private void dealSingleAnalysisSuccess(ProgressBar bar) {
		logger.info("AppFileAnalysisEditPulgin->onProgress stop");
		String successTips = 
				ResManager.loadKDString("解析完成", "AppFileAnalysisEditPulgin_6", "tsc-tsrsc-formplugin", new Object[0]);
		this.getView().getParentView().showSuccessNotification(successTips);
		setLabelText("2");
		bar.stop();
		setIsSuccess(this.getView().getPageId(), "0");
		setIsTerminal(this.getView().getPageId(), "0");
		this.getView().getParentView().setVisible(true, SINGLE_SAVE_BTN,SINGLE_CANCEL_BTN);
		this.getView().sendFormAction(this.getView().getParentView());
	}

	/**
	 * The batch label comes from the stored rows rather than from the job. Example: three rows
	 * with one failure give neither all-success nor all-failed, so the label is "3" with the
	 * failed name in its tip.
	 */
	private void dealBatchAnalysisSuccess(ProgressBar bar) {
		bar.stop();
		setIsSuccess(this.getView().getPageId(), "0");
		setIsTerminal(this.getView().getPageId(), "0");
		this.getView().getParentView().setEnable(true, BATCH_SAVE_BTN);
		this.getView().sendFormAction(this.getView().getParentView());
		if(checkAllSuccess()) {
		    setLabelText("2");
		}else if(checkAllFailed()) {
		    setLabelText("4");
		}else {
		    setLabelText("3");
		}
		String successTips = 
				ResManager.loadKDString("解析完成", "AppFileAnalysisEditPulgin_6", "tsc-tsrsc-formplugin", new Object[0]);
		this.getView().getParentView().showSuccessNotification(successTips);
		// A second sendFormAction is needed because the success notification is raised on the
		// parent after the first push.
		this.getView().sendFormAction(this.getView().getParentView());
	}

	/**
	 * Returns to the initial state. Because status "0" is not "1", the panel is unlocked as well.
	 */
	private void resetFlags() {
		setIsSuccess(this.getView().getPageId(), "0");
		setLabelText("0");
	}
	
	/**
	 * Polls queryTieTaskResult once a second and returns the raw JSON as soon as data.status is
	 * "success" or "error". Any exception, including a reply without data, is rethrown as
	 * InterruptedException carrying the original message. The loop otherwise ends after 300
	 * rounds, about five minutes, returning "", so a task that never finishes frees its worker.
	 */
	public String getAnalysisResult(String taskId) throws InterruptedException {
		logger.info("getAnalysisResult->start,taskId:{},traceId:{}",taskId,RequestContext.get().getTraceId());
	    String queryResult = "";  
        int maxRetries = 300;  
        int retryCount = 0;
		while (retryCount < maxRetries) {
		    try {
                queryResult = (String) DispatchServiceHelper.invokeBizService("ai", "cvp",
                        "OcrService", "queryTieTaskResult", new Object[] {taskId});
                JSONObject queryJson = JSONObject.parseObject(queryResult);
                JSONObject dataMap = (JSONObject) queryJson.get("data");
                String status = (String) dataMap.get("status");
                if  ("success".equals(status) || "error".equals(status)) {
                	//数据返回完成
                	logger.info("getAnalysisResult->queryTieTaskResult end result:{}",queryResult);
                	return queryResult;
                }
    			// The sleep runs only while the task is still pending. A final status returns at
    			// once without waiting.
    			Thread.sleep(1000);
    			logger.info("getAnalysisResult->queryTieTaskResult try result:{}",queryResult);
			} catch (Exception e) {
				logger.error("getAnalysisResult->queryTieTaskResult error", e);
			    throw new InterruptedException(e.getMessage());
			}
			retryCount++;
		}
		logger.error("getAnalysisResult->get failed,traceId:{}",RequestContext.get().getTraceId());
		return "";
	}
	
	/**
     * 调用保存操作，将解析结果集合保存到实体上
     */
    private static OperationResult operationSaveDyc(DynamicObjectCollection dynamicObjectCollection) {
        // Runs the "save" operation locally on the given rows, with the ishasright variable set to
        // "true". A failed save does not throw; it comes back as an unsuccessful OperationResult,
        // which the callers inspect.
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright","true");
        OperationResult result = operationService.localInvokeOperation("save", dynamicObjectCollection.toArray(new DynamicObject[0]), operateOption);
        logger.info("AppFileAnalysisEditPulgin->result:{}", result);
        return result;
    }

    /**
     * Builds a one-element attachment descriptor whose file has been copied into the temp file
     * cache. saveTempAttachments can then store it as a new attachment. The name, type,
     * description and size come from the source map; the panel is always attachmentpanelap_std.
     */
    public static List<Map<String, Object>> getTempUrl(String entityNum, Map<String, Object> attachObj) {
        List<Map<String, Object>> attachDataList = new ArrayList<>();
        Map<String, Object> attachMap = new HashMap<>(16);
        attachMap.put("type", attachObj.get("type"));
        attachMap.put("name", attachObj.get("name"));
        attachMap.put("description", attachObj.get("description"));
        String url = (String) attachObj.get("url");
        // A URL containing download.do is replaced by its path query parameter, which the file
        // service reads directly. A missing path throws KDBizException.
        if (url.contains("download.do")) {
            url = UrlUtil.getParam(url, "path");
            if (HRStringUtils.isEmpty(url)) {
                throw new KDBizException("url error");
            }
        }
        //保存失败时重新获取inputStream再保存，close的时候关闭最后获取的inputStream
        InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
        String saveUrl;
        try {
            // If saving as a full URL throws, the file is reopened and saved with saveAsUrl
            // instead. Both calls use the same name and the same 72 * 100 argument.
            saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(String.valueOf(attachObj.get("name")), new BufferedInputStream(inputStream), 72 * 100);
        } catch (Exception ex) {
            logger.error("use saveAsFullUrl Exception", ex);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    logger.error("AppFileAnalysisEditPulgin.getTempUrl.inputStream.close.error->", ioException);
                }
            }
            inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
            saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(String.valueOf(attachObj.get("name")), new BufferedInputStream(inputStream), 72 * 100);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    logger.error("AppFileAnalysisEditPulgin.getTempUrl.inputStream.close.error->", ioException);
                }
            }
        }
        attachMap.put("url", saveUrl);
        String uid = (String) attachObj.get("uid");
        // The source uid is kept when present, so the copy matches the panel entry. A new id is
        // generated only when the source has none.
        if (HRStringUtils.isEmpty(uid)) {
            uid = String.valueOf(MemoryCacheSyncStatusMange.getUid());
        }
        attachMap.put("uid", uid);
        attachMap.put("size", attachObj.get("size"));
        attachMap.put("fattachmentpanel", "attachmentpanelap_std");
        attachMap.put("entityNum", entityNum);
        // The descriptor is marked as a finished upload, so it can be stored like a file the user
        // has just uploaded.
        attachMap.put("lastModified", System.currentTimeMillis());
        attachMap.put("status", "success");
        attachMap.put("client", null);
        attachDataList.add(attachMap);
        return attachDataList;
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        // Only the first removed entry is handled. An event without URLs changes nothing, and the
        // label is not reset.
        if (evt.getUrls() == null || evt.getUrls().length == 0) {
            return;
        }
        @SuppressWarnings("unchecked")
		LinkedHashMap<String, Object> attachment = (LinkedHashMap<String, Object>) evt.getUrls()[0];
        Object uid = attachment.get("uid");
        String rsmId = getRsmId(this.getView().getPageId());
        //这里可能存在两个地方有附件的情况，一个是弹屏时原始简历存储附件就存在于分析实体上,第二个是上传的新附件
        AttachmentServiceHelper.remove(TSRSC_APPFILEANALYSIS, rsmId, uid);
        AttachmentServiceHelper.remove(TSRSC_APPFILEANALYSIS, rsmId, uid);

       //原简历附件删除
        long appfileId = getAppfileIdByRsmId(rsmId);
        if (appfileId != 0) {
            AttachmentServiceHelper.remove("tsrsc_appfilesocial", appfileId, uid);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(TSRSC_RSMANALYSIS);
        QFilter uidFilter = new QFilter("attachmentuid", "=", uid);
        QFilter pageIdFilter = new QFilter(PAGEID, "=", this.getView().getPageId());
        // Deletes this file's result rows on this page only when at least one exists. getErrorMsg
        // and the batch label then no longer count the removed file.
        DynamicObject storedResult = serviceHelper.loadOne("id,status", new QFilter[] {uidFilter, pageIdFilter});
        if (storedResult != null) {
            serviceHelper.deleteByFilter(new QFilter[] {uidFilter,pageIdFilter});
        }
        setLabelText("0");
    }
    @Override
    public void afterUpload(UploadEvent evt) {
        // Any new upload returns the label to the initial state and unlocks the panel, so the next
        // parse starts from the upload prompt.
        setLabelText("0");
    }

    /**
     * Returns the id of the candidate's tsrsc_appfilesocial record, or 0 when rsmId is empty or no
     * record exists. Long.parseLong throws NumberFormatException for a non-numeric value.
     */
    private long getAppfileIdByRsmId(String rsmIdStr) {
      if (HRStringUtils.isEmpty(rsmIdStr)) {
          logger.warn("getAppfileIdByRsmId rsmId is null");
          return 0L;
      }
      long rsmId = Long.parseLong(rsmIdStr);
      HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfilesocial");
      QFilter qFilter = new QFilter("candidate", "=", rsmId);
      DynamicObject appfileDy = serviceHelper.queryOriginalOne(new QFilter[] {qFilter});
      if (appfileDy != null) {
          return appfileDy.getLong("id");
      }
      return 0L;
    }

}
