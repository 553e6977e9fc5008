package kd.tsc.tsrsc.business.domain.position.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 岗位数据工具
 */
public final class PositionDataHelper {
    private PositionDataHelper() {
    }

    /**
     * 工作年限显示文本：不限，或 下限-上限
     *
     * @param down    工作年限下限
     * @param up      工作年限上限
     * @param isLimit 是否不限
     * @return 显示文本
     */
    public static String workexpTras(long down, long up, boolean isLimit) {
        if (isLimit) {
            return ResManager.loadKDString("不限", "PositionDataHelper_0", "tsc-tsrsc-business", new Object[0]);
        }
        return down + "-" + up;
    }
}
