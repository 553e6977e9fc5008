/*
 * Stand-in for the host platform's operation result: success, message, validation errors, the
 * keys it succeeded for and custom data.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResult;

public class OperationResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success = true;
    private String message;
    private final List<String> errors = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<String, String> customData = new LinkedHashMap<>();
    private InteractionContext interactionContext;
    private String sponsor;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The stand-in's validation messages. */
    public List<String> getErrors() {
        return errors;
    }

    /** The validation result: the stand-in's validation messages. */
    public ValidateResult getValidateResult() {
        return new ValidateResult(errors);
    }

    /** The stand-in's validation messages, as the host lists errors and validation infos. */
    public List<String> getAllErrorOrValidateInfo() {
        return errors;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }

    public void setInteractionContext(InteractionContext interactionContext) {
        this.interactionContext = interactionContext;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }
}
