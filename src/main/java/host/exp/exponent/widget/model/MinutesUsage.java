/*
 * Both fields have getters but no setters, so only reflection or the null default gives them
 * values.
 */
package host.exp.exponent.widget.model;

/**
 * The voice minutes balance, read by Gson from its entry in the balances' accountTotals: {"label":..., "value":...}.
 */
public class MinutesUsage {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
