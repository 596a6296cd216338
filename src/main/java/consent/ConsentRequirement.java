/*
 * Three-state value telling whether consent is required, not required or still unknown.
 */
package consent;

public enum ConsentRequirement {
    UNKNOWN,
    NOT_REQUIRED,
    REQUIRED
}
