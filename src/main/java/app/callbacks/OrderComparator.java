/*
 * A Comparator for GroupedRequest objects that orders them by the integer
 * ManageOrdersActivity.Companion.hasMatchingOrders returns for each, using a shared map. The
 * second argument's value is compared first, so requests with higher values sort earlier, in
 * descending order. Every case of the switch does the same computation, so the variant does not
 * change the ordering.
 */
package app.callbacks;

import app.feed.GroupedRequest;
import com.jalritra.plus.ManageOrdersActivity;

import java.util.Comparator;
import java.util.LinkedHashMap;

public final class OrderComparator implements Comparator {

    public final int variant;
    /**
     * Read on every comparison. It must not change while a sort is running, or comparisons can
     * disagree and Java's sort may throw IllegalArgumentException for breaking the comparator
     * contract.
     */
    public final LinkedHashMap ordersByRequestId;

    public OrderComparator(LinkedHashMap linkedHashMap, int variant) {
        this.variant = variant;
        this.ordersByRequestId = linkedHashMap;
    }

    @Override
    public final int compare(Object obj, Object other) {
        switch (this.variant) {
            case 0: {
                GroupedRequest groupedRequest = (GroupedRequest) other;
                LinkedHashMap linkedHashMap = this.ordersByRequestId;
                // Example: values 3 for obj and 1 for other give Integer.compare(1, 3) = -1, so
                // obj comes first. Both values are recomputed on each call, with no caching.
                return Integer.compare(ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, groupedRequest), ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, (GroupedRequest) obj));
            }
            // Identical to variant 0; variants 1 to 4 and default all return the same descending
            // comparison.
            case 1: {
                GroupedRequest groupedRequest = (GroupedRequest) other;
                LinkedHashMap linkedHashMap = this.ordersByRequestId;
                return Integer.compare(ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, groupedRequest), ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, (GroupedRequest) obj));
            }
            case 2: {
                GroupedRequest groupedRequest = (GroupedRequest) other;
                LinkedHashMap linkedHashMap = this.ordersByRequestId;
                return Integer.compare(ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, groupedRequest), ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, (GroupedRequest) obj));
            }
            case 3: {
                GroupedRequest groupedRequest = (GroupedRequest) other;
                LinkedHashMap linkedHashMap = this.ordersByRequestId;
                return Integer.compare(ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, groupedRequest), ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, (GroupedRequest) obj));
            }
            case 4: {
                GroupedRequest groupedRequest = (GroupedRequest) other;
                LinkedHashMap linkedHashMap = this.ordersByRequestId;
                return Integer.compare(ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, groupedRequest), ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, (GroupedRequest) obj));
            }
            default: {
                GroupedRequest groupedRequest = (GroupedRequest) other;
                LinkedHashMap linkedHashMap = this.ordersByRequestId;
                return Integer.compare(ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, groupedRequest), ManageOrdersActivity.Companion.hasMatchingOrders(linkedHashMap, (GroupedRequest) obj));
            }
        }
    }
}
