/*
 * Maps support ticket states to the fixed codes 1 to 7 and back. toString and fromString both use
 * the number rather than the constant name, so a status written with toString reads back with
 * fromString.
 */
package net.lanrerio.enumeration;

public enum SupportTicketStatus {

    NEW (1),
    OPENED              (2),
    IN_PROGRESS         (3),
    PENDING_FOR_CUSTOMER_FEEDBACK   (4),
    RESOLVED            (5),
    CLOSED              (6),
    CLOSED_BY_MANAGER   (7)
    ;

    private final Integer statusCode;

    private SupportTicketStatus(Integer statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Unboxes the stored code, e.g. 5 for RESOLVED.
     */
    public int toInt() {
        return statusCode;
    }
    
    public String toString() {
    	return statusCode.toString();
    }

    /**
     * Only 1 to 7 resolve; 0, 8 or any other value returns null.
     */
    public static SupportTicketStatus fromInt(int value){
        SupportTicketStatus status;
        switch (value){
            case 1: status = NEW;
                break;
            case 2: status = OPENED;
                break;
            case 3: status = IN_PROGRESS;
                break;
            case 4: status = PENDING_FOR_CUSTOMER_FEEDBACK;
                break;
            case 5: status = RESOLVED;
                break;
            case 6: status = CLOSED;
                break;
            case 7: status = CLOSED_BY_MANAGER;
                break;

            default: status = null;
                break;
        }
        return status;
    }

    /**
     * Integer.valueOf throws NumberFormatException for null, empty or non-numeric text such as
     * "NEW". A parsed number outside 1 to 7 returns null through fromInt.
     */
    public static SupportTicketStatus fromString(String string){
        Integer status = Integer.valueOf(string);
        return fromInt(status);
    }
}
