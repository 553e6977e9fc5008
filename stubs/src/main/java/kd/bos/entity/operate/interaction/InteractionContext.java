/*
 * Stand-in for the host platform's interaction context of an operation: the form that asks the user
 * and its parameters.
 */
package kd.bos.entity.operate.interaction;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class InteractionContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private String custShowFormId;
    private final Map<String, Object> custShowParameter = new LinkedHashMap<>();

    public String getCustShowFormId() {
        return custShowFormId;
    }

    public void setCustShowFormId(String custShowFormId) {
        this.custShowFormId = custShowFormId;
    }

    public Map<String, Object> getCustShowParameter() {
        return custShowParameter;
    }
}
