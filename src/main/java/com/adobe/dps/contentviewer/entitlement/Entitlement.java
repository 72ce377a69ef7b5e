/*
 * Value object for one entitlement record. Equality, hashing and string form all use the same four
 * nullable fields, so two instances with equal fields behave as the same key in sets and maps.
 */
package com.adobe.dps.contentviewer.entitlement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class Entitlement {

    public String productId = null;
    public String type = null;
    public String subscriberId = null;
    public String subscriberType = null;

    @Override
    public String toString() {

        return MoreObjects.toStringHelper(this)
                .add("productId", productId)
                .add("type", type)
                .add("subscriberId", subscriberId)
                .add("subscriberType", subscriberType)
                .toString();
    }

    @Override
    public int hashCode() {

        // The hash is null-safe over all four fields and consistent with equals, which compares
        // the same fields.
        return Objects.hashCode(productId, type, subscriberId, subscriberType);
    }

    @Override
    public boolean equals(Object obj) {

        // Null and non-Entitlement arguments fail the instanceof check and are treated as unequal.
        if (obj instanceof Entitlement) {

            Entitlement otherEntitlement = (Entitlement) obj;

            return Objects.equal(productId, otherEntitlement.productId)
                    && Objects.equal(type, otherEntitlement.type)
                    && Objects.equal(subscriberId, otherEntitlement.subscriberId)
                    && Objects.equal(subscriberType, otherEntitlement.subscriberType);
        }

        return false;
    }
}
