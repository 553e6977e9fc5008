/*
 * Stand-in for the host platform's validation result of an operation: its error messages.
 */
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.List;

public class ValidateResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String> errors;

    public ValidateResult(List<String> errors) {
        this.errors = errors;
    }

    public List<String> getValidateErrors() {
        return errors;
    }
}
