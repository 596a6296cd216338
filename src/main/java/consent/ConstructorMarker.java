/*
 * An empty final class that only code in this package can name.
 */
package consent;

final class ConstructorMarker {
}
