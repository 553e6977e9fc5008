package kd.tsc.tsrsc.common.constants.induction;

/**
 * 入职协同常量
 */
public interface InductionConstants {
}
