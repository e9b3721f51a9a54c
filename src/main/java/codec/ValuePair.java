/*
 * Holds a nullable count and a nullable timestamp.
 */
package codec;

public final class ValuePair {

    public Integer count;

    public Long timestamp;

}
