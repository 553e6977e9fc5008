package kd.tsc.tsrsc.common.constants.position;

/**
 * 岗位常量
 */
public interface PositionConstants {
}
