/*
 * Shows the menu of recharge methods. onCreate wires the method rows and the award line to
 * onClick, which opens the matching payment screen. showFirstChargeMarquee fills the award line
 * from the cached properties map and stores the link the line opens in urlRechargeAward, which
 * onClick reads later.
 */
package com.rallerex.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.BannerActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class PayActivity extends BaseSlideClosableActivity implements View.OnClickListener
{
    /**
     * Link for the award line. It is set to "" when the tip has no "*", and onClick reads it.
     */
    private static String urlRechargeAward;

    
    /**
     * 显示首充滚动条
     */
    private void showFirstChargeMarquee(){
    	// The line is hidden when the cache has no properties map or the map has no
    	// first_charge_Marquee_tip. A tip "A*B" shows A and keeps B as the link; a tip without "*"
    	// is shown whole with no link.
    	if(CacheUtils.getInstance().contains("properties_list")){
    		HashMap<String, String> propertiesMap	= (HashMap<String, String>) CacheUtils.getInstance().get("properties_list");
    		if(propertiesMap.get("first_charge_Marquee_tip")!=null){
    			if(propertiesMap.get("first_charge_Marquee_tip").contains("*")){
    				List<String> rechargeMarquee	= StringUtil.split(propertiesMap.get("first_charge_Marquee_tip"), "*");
    				((TextView)findViewById(R.id.id_recharge_award)).setText(rechargeMarquee .get(0));
    				urlRechargeAward	= rechargeMarquee .get(1);
    			}
    			else{
    				((TextView)findViewById(R.id.id_recharge_award)).setText(propertiesMap.get("first_charge_Marquee_tip"));
    				urlRechargeAward	= "";
    			}    			
    			findViewById(R.id.id_recharge_award).setVisibility(View.VISIBLE);
    		}
    		else{
    			findViewById(R.id.id_recharge_award).setVisibility(View.GONE);
    		}
    	}
    	else{
    		findViewById(R.id.id_recharge_award).setVisibility(View.GONE);
    	}
    }
   

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.pay_by_alipay:
                startActivity(new Intent(this, AlipayActivity.class));
                break;
            case R.id.pay_by_tenpay:
                startActivity(new Intent(this, TenpayActivity.class));
                break;
            case R.id.pay_by_bank_card:
                startActivity(new Intent(this, UPPayActivity.class));
            	break;
            case R.id.pay_by_handset:
            	startActivity(new Intent(this, SmsPayActivity.class));
                break;
            case R.id.pay_by_handset_card:
                startActivity(new Intent(this, HandsetCardPayActivity.class));
                break;
            case R.id.pay_by_computer:
                startActivity(new Intent(this, ComputerPayActivity.class));
                break;
            // Opens the award link in BannerActivity with a title only when a link was stored; an
            // empty link makes the click do nothing.
            case R.id.id_recharge_award:
            	if(!urlRechargeAward.equals("")) {
	            	Intent intent	= new Intent(this,BannerActivity.class);
	            	intent.putExtra("click_url", urlRechargeAward);
	            	intent.putExtra("title", getString(R.string.recharge_award_title));
	            	startActivity(intent);
            	}
            	break;
        }
    }

    /**
     * showFirstChargeMarquee runs after the listeners are set, so the award line is clickable
     * whenever it is made visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_pay);
        findViewById(R.id.pay_by_alipay).setOnClickListener(this);
        findViewById(R.id.pay_by_tenpay).setOnClickListener(this);
        findViewById(R.id.pay_by_bank_card).setOnClickListener(this);
        findViewById(R.id.pay_by_handset).setOnClickListener(this);
        findViewById(R.id.pay_by_handset_card).setOnClickListener(this);
        findViewById(R.id.pay_by_game_card).setOnClickListener(this);
        findViewById(R.id.pay_by_computer).setOnClickListener(this);
        findViewById(R.id.id_recharge_award).setOnClickListener(this);
  
        showFirstChargeMarquee();
    }

}
