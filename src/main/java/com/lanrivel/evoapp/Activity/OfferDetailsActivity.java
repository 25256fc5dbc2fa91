/*
 * Shows one coupon's name, its code and a price line built from intent extras, with a back control
 * and a tap-to-copy action for the code. The DiscountType extra chooses the price line: "1" gives
 * a flat rupee amount and "2" a percentage together with the code. Any other value leaves the
 * price view as the layout defines it.
 */
package com.lanrivel.evoapp.Activity;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrivel.evoapp.R;

public class OfferDetailsActivity extends AppCompatActivity {

    private ImageView imgBack;
    private TextView tvCouponName, tvCouponPrice, tvCouponCode, tvCodeCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);


        imgBack=findViewById(R.id.couponDetailsBack);
        tvCouponName=findViewById(R.id.textCouponNameDetail);
        tvCouponPrice=findViewById(R.id.textCouponPriceDetail);
        tvCouponCode=findViewById(R.id.textCouponCodeDetail);
        tvCodeCopy=findViewById(R.id.textCouponCodeCopyDetail);


        String couponName = getIntent().getStringExtra("CouponName");
        String flatPrice = getIntent().getStringExtra("FlatPrice");
        String discPrice = getIntent().getStringExtra("DiscountPrice");
        String discType = getIntent().getStringExtra("DiscountType");
        String couponCode = getIntent().getStringExtra("CouponCode");

        // Calling equals on discType needs the extra to be present. For example, type "2" with
        // code SAVE and discount 10 gives "Use code 'SAVE'& get 10% OFF".
        if (discType.equals("1")){
            tvCouponPrice.setText("FLAT Rs."+flatPrice+" OFF");
        }else if (discType.equals("2")){
            tvCouponPrice.setText("Use code '"+couponCode+"'& get "+discPrice+"% OFF");
        }

        tvCouponName.setText(couponName);
        tvCouponCode.setText(couponCode);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // This code for copy to clipboard

        tvCodeCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the code text as it appears in the code view, not the raw extra.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(tvCouponCode.getText());
                Toast.makeText(OfferDetailsActivity.this, "Copied coupon code!", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
