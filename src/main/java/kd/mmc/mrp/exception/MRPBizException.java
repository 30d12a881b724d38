/*
 * Unchecked business exception of the MRP module; its message is the error code's template
 * formatted with the arguments.
 */
package kd.mmc.mrp.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class MRPBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public MRPBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
