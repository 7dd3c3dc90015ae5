/*
 * Product row: a horizontal layout with 16 dp padding that inflates its description and price text
 * views into itself and fills them from a ProductInfo, with the price shown through a format
 * string.
 */
package com.brivavan.xinyutuan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.util.UIKit;

public class SimpleProductCell extends LinearLayout {
    private TextView descriptionView;
    private TextView priceView;

    public SimpleProductCell(Context context) {
        super(context);
        initViews();
    }

    public SimpleProductCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * TargetApi silences the lint check for the three-argument LinearLayout constructor on older
     * API levels.
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public SimpleProductCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * A null product leaves the current texts unchanged; the price goes through price_format with
     * team_price, and the summary fills the description.
     */
    public void setProductInfo(ProductInfo productInfo) {
        if (productInfo != null) {
            priceView.setText(this.getContext().getString(R.string.price_format, productInfo.team_price));
            descriptionView.setText(productInfo.summary);
        }
    }

    /**
     * Orientation, padding and centring are set on this layout, which becomes the parent of the
     * inflated title and price views.
     */
    private void initViews() {
        this.setOrientation(HORIZONTAL);
        int padding = (int) UIKit.INSTANCE.fromDp(16);
        this.setPadding(padding, padding, padding, padding);
        this.setGravity(Gravity.CENTER_VERTICAL);

        this.inflate(this.getContext(), R.layout.simple_product_item, this);
        descriptionView = (TextView) this.findViewById(R.id.simple_list_item_title);
        priceView = (TextView) this.findViewById(R.id.simple_list_item_price);
    }
}
