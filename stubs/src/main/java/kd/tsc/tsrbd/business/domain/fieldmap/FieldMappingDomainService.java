/*
 * Stand-in for the sister base-data module's field-mapping service: the mapping records of the
 * store (tsrbd_fieldmapping: scene, enable, sourceobj and targetobj, whose ids are the form
 * numbers, and entryentity rows with isenable, sourcefield and targetfield).
 */
package kd.tsc.tsrbd.business.domain.fieldmap;

import kd.tsc.tsrbd.business.domain.CommonDomain;

public class FieldMappingDomainService extends CommonDomain {
    public FieldMappingDomainService() {
        super("tsrbd_fieldmapping");
    }

    public static FieldMappingDomainService getInstance() {
        return new FieldMappingDomainService();
    }
}
