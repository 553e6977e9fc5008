/*
 * Drives a position bill form. It keeps the education and work-experience "no limit" flags
 * mutually exclusive with their concrete values, and it warns when the work-experience lower bound
 * exceeds the upper bound. On save it writes display text for both. propertyChanged makes its
 * cross-field updates through setValueNoPropertyChange so they do not re-enter propertyChanged.
 * After a successful save or modify, afterDoOperation sets the form status and then refreshes, and
 * afterBindData reads that status to choose between the range editor panel and the read-only text.
 */
package kd.tsc.tsrsc.formplugin.web.position;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FieldTip;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.common.util.NotDataChangeUtils;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrsc.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsrsc.common.constants.position.PositionConstants;

/**
 * 岗位 单据表单插件
 */
public final class BasePostionFormPlugin
		extends HRDataBaseEdit implements HRBaseConstants, BeforeF7SelectListener, PositionConstants {
	
	public void registerListener(EventObject event) {
		super.registerListener(event);
		BasedataEdit orgEdit = this.getControl("org");
		orgEdit.addBeforeF7SelectListener(this);
	}
	
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
	}

	@Override
	public void afterBindData(EventObject event) {
		super.afterBindData(event);
		// The status set by afterDoOperation decides the layout: VIEW shows the computed text,
		// EDIT shows the range panel, and any other status leaves visibility as designed.
		OperationStatus status = this.getView().getFormShowParameter().getStatus();
		if (status == OperationStatus.VIEW) {
			isShowControl();
		} else if (status == OperationStatus.EDIT) {
			getView().setVisible(true, "fieldgrouppanelap1"); 
			getView().setVisible(false, "workexptxt"); 
		}
	}
	
	/**
	 * 是否显示控制
	 */
	private void isShowControl() {
		isShowWorkExp();
	}
	
	/**
	 * 工作年限
	 */
	private void isShowWorkExp() {
		long workExpDown = getModel().getDataEntity().getLong("workexpdown");
		long workExpUp = getModel().getDataEntity().getLong("workexpup");
		// The flag is cast straight to Boolean. It is combined with both bounds by
		// PositionDataHelper to build the text that replaces the range panel in view mode.
		boolean isLimit = ((Boolean) getModel().getValue("isworkexplimit")).booleanValue();
		// 不限 从X到Y
		getModel().setValue("workexptxt", PositionDataHelper.workexpTras(workExpDown, workExpUp, isLimit));
		getView().setVisible(false, "fieldgrouppanelap1"); // 工作年限
		getView().setVisible(true, "workexptxt"); // 工作年限
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		String operateKey = args.getOperateKey();
		OperationResult operationResult = args.getOperationResult();
		if (operationResult != null && operationResult.isSuccess()
				&& StringUtil.anyMatchStr(operateKey, new String[] { "save", "modify" })) {
			// After a successful "modify" the status is EDIT, after a successful "save" VIEW; a
			// failed one leaves the form as it is. The status must be set before refresh so the
			// rebinding sees it.
			OperationStatus opStatus = StringUtil.anyMatchStr(operateKey, new String[] { "modify" })
					? OperationStatus.EDIT : OperationStatus.VIEW;
			this.getView().getFormShowParameter().setStatus(opStatus);
			// 保存后改为只读、修改后改为编辑，并刷新界面
			this.getView().invokeOperation("refresh");
		}
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		beforeF7SelectEvent.getProperty().getName();
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs event) {
		String propertyName = event.getProperty().getName();
		DynamicObject dataEntity = getModel().getDataEntity();
        // Because the counterpart is written without firing events, clearing diploma does not
        // bounce back and uncheck diplomalimit, and vice versa.
        if (StringUtil.anyMatchStr(propertyName,
                new String[]{"diplomalimit", "diploma"})) {
            if ("diplomalimit".equals(propertyName)) {
                // 不限选中必定清空，不需要判断是否有值
                setValueNoPropertyChange("diploma", null);
            }
            if ("diploma".equals(propertyName)) {
                // 输入学历必定取消，不需要判断是否有值
                setValueNoPropertyChange("diplomalimit", Boolean.FALSE);
            }
        }
        // 工作年限
        if (StringUtil.anyMatchStr(propertyName,
                new String[]{"workexpdown", "workexpup", "isworkexplimit"})) {
            // Checking no-limit wipes both bounds, and typing either bound unchecks the flag, so
            // after any edit the flag and the bounds are never both set.
            if ("isworkexplimit".equals(propertyName)) {
                setValueNoPropertyChange("workexpdown", null);
                setValueNoPropertyChange("workexpup", null);
            }
            if (StringUtil.anyMatchStr(propertyName, new String[]{"workexpdown", "workexpup"})) {
                setValueNoPropertyChange("isworkexplimit", Boolean.FALSE);
            }
            // Validation runs after those adjustments, so it sees the flag and bounds as just
            // rewritten.
            checkWrrkexpData(dataEntity, propertyName);
        }
	}

    /**
     * 校验工作年限数据
     *
     * @param dataEntity 数据实体
     */
    private boolean checkWrrkexpData(DynamicObject dataEntity, String propertyName) {
        boolean limitValue = dataEntity.getBoolean("isworkexplimit");
        // 工作年限
        int downInt = dataEntity.getInt("workexpdown");
        int upInt = dataEntity.getInt("workexpup");
        // The warning appears only when the flag is off and both bounds are positive; a zero bound
        // skips the check. For example, down 5 and up 3 warn and return true, while down 5 and up
        // 0 do not.
        if (!limitValue && upInt > 0 && downInt > 0 && upInt < downInt) {
            DeleteRule deleteRule = new DeleteRule();
            // The delete rule ties removal of the tip to a change in either bound.
            deleteRule.setAction("isChange");
            deleteRule.setFields(Arrays.asList(new String[]{"workexpdown", "workexpup"}));
            FieldTip workExpRangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard,
                    "workexpdown", "工作年限下限应小于上限。");
            workExpRangeTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(workExpRangeTip);
            return true;
        }
        return false;
    } 
	
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		DynamicObject dataEntity = getModel().getDataEntity();
		String operateKey = formOperate.getOperateKey();
		if ("save".equals(operateKey)) {
            // A reversed range cancels the save, yet the steps below still run and write the text
            // fields.
            if (checkWrrkexpData(dataEntity, "workexpdown")) {
                args.setCancel(true);
            }
			setModelVal("initdatasource", "0");
			// 不限
			String noLimitStr = ResManager.loadKDString("不限", "BasePostionFormPlugin_1", "tsc-tsrsc-formplugin",
					new Object[0]);
			// 学历
			String diplomaTxt = dataEntity.getBoolean("diplomalimit") ? noLimitStr : dataEntity.getString("diploma.name");
			setValueNoPropertyChange("diplomatxt", diplomaTxt);
			// 工作年限
			String workexpTxt = dataEntity.getBoolean("isworkexplimit") ? noLimitStr
					: StringUtil.appendStr(new String[] { dataEntity.getString("workexpdown"), "-", dataEntity.getString("workexpup") });
			setValueNoPropertyChange("workexptxt", workexpTxt);
		}
	}

    /**
     * 关闭前事件，手动设置属性为未改变
     *
     * @param e 事件参数
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Only these three properties are reset; diploma and workexpdown are not in the list.
        NotDataChangeUtils.setPropertyNotDataChanged(getModel(), new String[]{"diplomalimit", "workexpup", "isworkexplimit"});
    }

    /**
     * 设置值，不触发值改变事件
     *
     * @param key   值键
     * @param value 设置的值
     */
    private void setValueNoPropertyChange(String key, Object value) {
        IDataModel model = getModel();
        // Wrapping the write in beginInit/endInit keeps it from raising property change events, so
        // propertyChanged is not re-entered. updateView then pushes the new value to the control
        // explicitly.
        model.beginInit();
        setModelVal(key, value);
        model.endInit();
        getView().updateView(key);
    }
}
