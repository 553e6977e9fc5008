/*
 * Stand-in for the host platform's HR base constants; the plug-ins use none of them by name.
 */
package kd.hr.hbp.common.constants;

public interface HRBaseConstants {
}
