/*
 * Fills a workbench statistics panel with three counts: app files matching the selected
 * recruitment type, position and creation-date range, and the latest offers and latest inductions
 * linked to those app files. On first bind the range defaults to the whole previous calendar month
 * and the counts are computed. They are recomputed whenever any of the four filter fields changes.
 * setQFilter turns the filter fields plus the user's data permission on tsrsc_appfilesocial into
 * filters, and setMolelValue runs the queries and writes appfilenum, offernum and inductionnum.
 */
package kd.tsc.tsrsc.formplugin.web.workbench;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrsc.business.domain.appfile.service.IAppfileDomainService;
import kd.tsc.tsrsc.business.domain.induction.service.IinductionDomainService;
import kd.tsc.tsrsc.business.domain.offer.service.IOfferDomainService;
import kd.tsc.tsrsc.common.constants.induction.InductionConstants;
import kd.tsc.tsrsc.common.util.DateUtils;

/**
 * @desc 数据统计页面插件
 */
public final class DataStatisticsFormPlugin extends GridContainerPlugin implements HRBaseConstants, InductionConstants {

    private static final Log logger = LogFactory.getLog(DataStatisticsFormPlugin.class);

    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);

        LocalDate today = LocalDate.now();
        // YearMonth handles month lengths and year rollover: run in January the range is the whole
        // of the previous December, and run in March of a leap year it runs from February 1st to
        // the 29th.
        YearMonth lastMonth = YearMonth.from(today.minusMonths(1));
        LocalDate startDate = lastMonth.atDay(1);
        LocalDate endDate = lastMonth.atEndOfMonth();

        // The date range control is bound to two fields whose keys are read from the control
        // rather than written out.
        DateRangeEdit dateRangeEdit = this.getView().getControl("daterangefield");

        // 获取开始时间组件键
        String key_beginDate = dateRangeEdit.getStartDateFieldKey();
        // 获取结束时间组件键
        String key_endDate = dateRangeEdit.getEndDateFieldKey();

        this.getModel().setValue(key_beginDate, startDate);
        this.getModel().setValue(key_endDate, endDate);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The first computation uses the LocalDate values just set instead of reading them back
        // from the model.
        List<QFilter> qFilters = setQFilter(dataEntity.getDynamicObject("reccategory"),
                dataEntity.getDynamicObject("position"), startDate, endDate);
        setMolelValue(qFilters);
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs event) {
        super.propertyChanged(event);
        String propertyName = event.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DateRangeEdit dateRangeEdit = this.getView().getControl("daterangefield");
        // 获取开始时间组件键
        String key_beginDate = dateRangeEdit.getStartDateFieldKey();
        // 获取结束时间组件键
        String key_endDate = dateRangeEdit.getEndDateFieldKey();
        //获取开始时间值
        Object startDate = dataEntity.get(key_beginDate);
        Object endDate = dataEntity.get(key_endDate);
        // Only the four filter fields trigger a recount. Writing the count fields fires this
        // handler again, but those names do not match, so no recursion follows.
        if (StringUtil.anyMatchStr(propertyName, "reccategory", "position", key_beginDate, key_endDate)) {
            List<QFilter> qFilters = setQFilter(dataEntity.getDynamicObject("reccategory"),
                    dataEntity.getDynamicObject("position"), startDate, endDate);
            setMolelValue(qFilters);
        }
    }

    /**
     * @param recCategoryObj 招聘类型
     * @param positionObj  岗位
     * @param startDate    创建日期-开始时间
     * @param endDate      创建日期-结束时间
     * @return qfilters
     */
    public List<QFilter> setQFilter(DynamicObject recCategoryObj, DynamicObject positionObj, Object startDate, Object endDate) {
        // 创建过滤器
        List<QFilter> qFilters = new ArrayList<>();
        // 招聘类型
        if (!HRObjectUtils.isEmpty(recCategoryObj)) {
            // An empty reference adds no filter, so every recruitment type or position is counted.
            qFilters.add(new QFilter("recrtype", "=", recCategoryObj.getLong("id")));
        }
        if (!HRObjectUtils.isEmpty(positionObj)) {
            qFilters.add(new QFilter("applposition", "=", positionObj.getLong("id")));
        }
        // The date filter applies only when both ends are set. Widening the start to the start of
        // its day and the end to the end of its day makes both days fully inclusive.
        if (startDate != null && endDate != null) {
            QFilter startDatefilter = new QFilter("createtime", ">=", DateUtils.toStartOfDay(startDate));
            QFilter endDateFilter = new QFilter("createtime", "<=", DateUtils.toEndOfDay(endDate));
            qFilters.add(startDatefilter);
            qFilters.add(endDateFilter);
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String checkRightAppId = formShowParameter.getCheckRightAppId();
        // 获取履历数据权限
        QFilter appFiledataPermFilter = PermissionServiceHelper.getDataPermWithOrg(RequestContext.get().getCurrUserId(),
                checkRightAppId, "tsrsc_appfilesocial");
        // A null permission filter adds no restriction.
        if (appFiledataPermFilter != null) {
            qFilters.add(appFiledataPermFilter);
        }

        return qFilters;
    }

    /**
     * @param qFilters 过滤条件
     */
    private void setMolelValue(List<QFilter> qFilters) {
        logger.info("DataStatisticsFormPlugin qfilters:{}", qFilters.toString());
        // Only ids are selected; the array length is the app file count, and the ids feed the
        // offer and induction queries.
        DynamicObject[] appFileObjs = IAppfileDomainService.getInstance().query("id", qFilters.toArray(new QFilter[qFilters.size()]));
        this.getModel().setValue("appfilenum", appFileObjs.length);
        List<Long> appFileIds = Arrays.stream(appFileObjs).map(appFileObj -> appFileObj.getLong("id")).collect(Collectors.toList());
        // With no app files the query is skipped and the count is 0. Only rows whose islatest flag
        // is "1" are counted.
        int offerNum = HRArrayUtils.isNotEmpty(appFileObjs) ? IOfferDomainService.getInstance().query("id",
                new QFilter[]{new QFilter("appfile", "in", appFileIds), new QFilter("islatest", "=", "1")}).length : 0;
        this.getModel().setValue("offernum", offerNum);
        // Counted the same way as offers: 0 without app files, otherwise only latest induction
        // rows linked to the matched ids.
        int inductionNum = HRArrayUtils.isNotEmpty(appFileObjs) ? IinductionDomainService.getInstance().query("id",
                new QFilter[]{new QFilter("appfile", "in", appFileIds), new QFilter("islatest", "=", "1")}).length : 0;
        this.getModel().setValue("inductionnum", inductionNum);
    }
}
