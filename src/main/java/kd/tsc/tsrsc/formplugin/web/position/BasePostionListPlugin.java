package kd.tsc.tsrsc.formplugin.web.position;

import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrsc.common.constants.position.PositionConstants;

/**
 * 岗位 单据列表插件
 */
public final class BasePostionListPlugin extends HRDataBaseList implements HRBaseConstants, PositionConstants {

}
