/*
 * Shows a top-up screen with four price option cards and lets the user highlight one of them.
 * onClick treats the cards as a single-choice group: it restyles the tapped card as selected
 * through setBG and restyles the other three as unselected. The left image closes the screen.
 * initData is empty, so nothing is loaded or preselected in code.
 */
package com.cyvenix.tweets.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.tweets.R;

/**
 * 充值界面
 */
public class PaymentActivtiy extends BaseActivity {

    private ImageView imgLeft;

    /**
     * Each option card is a background layout plus a title, price and discount text; the four
     * arrays of fields line up by suffix One to Four.
     */
    private LinearLayout llBgOne, llBgTwo, llBgThree, llBgFour;
    private TextView tvTitleOne, tvTitleTwo, tvTitleThree, tvTitleFour;
    private TextView tvPriceOne, tvPriceTwo, tvPriceThree, tvPriceFour;
    private TextView tvDiscountOne, tvDiscountTwo, tvDiscountThree, tvDiscountFour;


    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_payment);
    }

    @Override
    protected void initView() {
        imgLeft = (ImageView) findViewById(R.id.img_left);
        llBgOne = (LinearLayout) findViewById(R.id.ll_bg_one);
        tvTitleOne = (TextView) findViewById(R.id.tv_title_one);
        tvPriceOne = (TextView) findViewById(R.id.tv_price_one);
        tvDiscountOne = (TextView) findViewById(R.id.tv_discount_one);
        llBgTwo = (LinearLayout) findViewById(R.id.ll_bg_two);
        tvTitleTwo = (TextView) findViewById(R.id.tv_title_two);
        tvPriceTwo = (TextView) findViewById(R.id.tv_price_two);
        tvDiscountTwo = (TextView) findViewById(R.id.tv_discount_two);
        llBgThree = (LinearLayout) findViewById(R.id.ll_bg_three);
        tvTitleThree = (TextView) findViewById(R.id.tv_title_three);
        tvPriceThree = (TextView) findViewById(R.id.tv_price_three);
        tvDiscountThree = (TextView) findViewById(R.id.tv_discount_three);
        llBgFour = (LinearLayout) findViewById(R.id.ll_bg_four);
        tvTitleFour = (TextView) findViewById(R.id.tv_title_four);
        tvPriceFour = (TextView) findViewById(R.id.tv_price_four);
        tvDiscountFour = (TextView) findViewById(R.id.tv_discount_four);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        imgLeft.setOnClickListener(this);
        llBgOne.setOnClickListener(this);
        llBgTwo.setOnClickListener(this);
        llBgThree.setOnClickListener(this);
        llBgFour.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each card case makes four setBG calls, with true only for the tapped card, so exactly
        // one card looks selected after any tap, including a repeated tap on the same card.
        switch (view.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.ll_bg_one:
                setBG(true, llBgOne, tvTitleOne, tvPriceOne, tvDiscountOne);
                setBG(false, llBgTwo, tvTitleTwo, tvPriceTwo, tvDiscountTwo);
                setBG(false, llBgThree, tvTitleThree, tvPriceThree, tvDiscountThree);
                setBG(false, llBgFour, tvTitleFour, tvPriceFour, tvDiscountFour);
                break;
            case R.id.ll_bg_two:
                setBG(false, llBgOne, tvTitleOne, tvPriceOne, tvDiscountOne);
                setBG(true, llBgTwo, tvTitleTwo, tvPriceTwo, tvDiscountTwo);
                setBG(false, llBgThree, tvTitleThree, tvPriceThree, tvDiscountThree);
                setBG(false, llBgFour, tvTitleFour, tvPriceFour, tvDiscountFour);
                break;
            case R.id.ll_bg_three:
                setBG(false, llBgOne, tvTitleOne, tvPriceOne, tvDiscountOne);
                setBG(false, llBgTwo, tvTitleTwo, tvPriceTwo, tvDiscountTwo);
                setBG(true, llBgThree, tvTitleThree, tvPriceThree, tvDiscountThree);
                setBG(false, llBgFour, tvTitleFour, tvPriceFour, tvDiscountFour);
                break;
            case R.id.ll_bg_four:
                setBG(false, llBgOne, tvTitleOne, tvPriceOne, tvDiscountOne);
                setBG(false, llBgTwo, tvTitleTwo, tvPriceTwo, tvDiscountTwo);
                setBG(false, llBgThree, tvTitleThree, tvPriceThree, tvDiscountThree);
                setBG(true, llBgFour, tvTitleFour, tvPriceFour, tvDiscountFour);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the card's background drawable and gives all three texts a single shared color:
     * shape_payment_out with pay_zi when show is true, and shape_payment_in_outxian with pay_out
     * when it is false.
     */
    void setBG(boolean show, LinearLayout linearLayout, TextView title, TextView price, TextView discount) {
        if (show) {
            linearLayout.setBackgroundResource(R.drawable.shape_payment_out);
            title.setTextColor(getResources().getColor(R.color.pay_zi));
            price.setTextColor(getResources().getColor(R.color.pay_zi));
            discount.setTextColor(getResources().getColor(R.color.pay_zi));

        } else {
            linearLayout.setBackgroundResource(R.drawable.shape_payment_in_outxian);
            title.setTextColor(getResources().getColor(R.color.pay_out));
            price.setTextColor(getResources().getColor(R.color.pay_out));
            discount.setTextColor(getResources().getColor(R.color.pay_out));

        }

    }


}
