/*
 * Holds the activity as a RuleDataSource and adds no methods of its own.
 */
package com.torberix.vipimage;

class ActivityCallbackAdapter implements RuleDataSource {
    final VipImageActivity activity;

    ActivityCallbackAdapter(VipImageActivity activity) {
        this.activity = activity;
    }
}
