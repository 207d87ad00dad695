/*
 * Shows eight meeting-type rows and returns the row the user taps to the calling activity. The
 * type the screen opens with comes from the short extra "SET_TYPE" and is stored in m_sSetType.
 * initViews then gives that row's icon the accept image and the other seven the arrow image. Each
 * row's click listener marks its own icon, puts its constant in a result Intent under
 * "SET_PATENT_TYPE", sets RESULT_OK and finishes with a slide animation. m_sSetType is the only
 * state the listeners share, and they only read it, so it must be set before initViews runs.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

public class SetTypeActivity extends BaseActivity {

	/**
	 * The codes 1 to 8 serve both as the values matched against the incoming extra and as the
	 * values sent back; because they are shorts, putExtra uses its short overload, so the caller
	 * must read the result with getShortExtra.
	 */
	final public static short SET_INTERNET = 1;// 科技及互联网类
	final public static short SET_INTELLECTUAL_PROPERTY = 2;// 知识产权类
	final public static short SET_INTEGRATION = 3;
	final public static short SET_MANAGEMENT_SYSTEM = 4;
	final public static short SET_TALENTS_TRAINING = 5;
	final public static short SET_TAX_CONSULTING = 6;
	final public static short SET_TECHNOLOGY_SERVICE = 7;
	final public static short SET_OTHER = 8;

	/**
	 * Row containers, used only as click targets; each one pairs with the ImageView of the same
	 * suffix below.
	 */
	private RelativeLayout m_layoutInternet;
	private RelativeLayout m_layoutIntellectualProperty;
	private RelativeLayout m_layoutIntegration;
	private RelativeLayout m_layoutManagementSystem;
	private RelativeLayout m_layoutTalentsTraining;
	private RelativeLayout m_layoutTaxConsulting;
	private RelativeLayout m_layoutTechnologyService;
	private RelativeLayout m_layoutOther;
	/**
	 * Per-row icons that show the selection state: the accept image on the chosen row and the
	 * arrow image on the others.
	 */
	private ImageView m_setInternet;
	private ImageView m_setIntellectualProperty;
	private ImageView m_setIntegration;
	private ImageView m_setManagementSystem;
	private ImageView m_setTalentsTraining;
	private ImageView m_setTaxConsulting;
	private ImageView m_setTechnologyService;
	private ImageView m_setOther;

	/**
	 * Type the screen was opened with; nothing in this class writes it after initVariables, so
	 * every listener compares against the opening type, not against an earlier tap.
	 */
	private short m_sSetType;

	@Override
	public int getMainLayout() {
		// The layout must contain all sixteen ids looked up in initViews; a missing id makes
		// findViewById return null, and the first setImageResource or setOnClickListener call on
		// it throws.
		return R.layout.activity_mymeeting_set_type;
	}

	@Override
	protected void initVariables() {
		// A caller that sends no extra gets -1, which lies outside 1 to 8, so no branch in
		// initViews matches and every icon keeps the image defined in the layout.
		m_sSetType = getIntent().getShortExtra("SET_TYPE", (short) -1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("会议类型");
		
		// Each row is looked up together with its icon so that the selection branches and
		// listeners below can reach all eight icons.
		m_layoutInternet = (RelativeLayout) findViewById(R.id.layout_internet);
		m_setInternet = (ImageView) findViewById(R.id.set_internet);	
		
		m_layoutIntellectualProperty = (RelativeLayout) findViewById(R.id.layout_intellectual_proper);
		m_setIntellectualProperty = (ImageView) findViewById(R.id.set_intellectual_proper);
		
		m_layoutIntegration = (RelativeLayout) findViewById(R.id.layout_integration);
		m_setIntegration = (ImageView) findViewById(R.id.set_integration);
		
		
		m_layoutManagementSystem = (RelativeLayout) findViewById(R.id.layout_management_system);
		m_setManagementSystem = (ImageView) findViewById(R.id.set_management_system);
		
		m_layoutTalentsTraining = (RelativeLayout) findViewById(R.id.layout_talents_training);
		
		m_setTalentsTraining = (ImageView) findViewById(R.id.set_talents_training);
		
		m_layoutTaxConsulting = (RelativeLayout) findViewById(R.id.layout_tax_consulting);
		m_setTaxConsulting = (ImageView) findViewById(R.id.set_tax_consulting);
		
		m_layoutTechnologyService = (RelativeLayout) findViewById(R.id.layout_technology_service);
		m_setTechnologyService = (ImageView) findViewById(R.id.set_technology_service);
		
		m_layoutOther = (RelativeLayout) findViewById(R.id.layout_other);
		m_setOther = (ImageView) findViewById(R.id.set_other);

		// Each branch sets all eight icons, with the accept image on exactly one; for example, an
		// opening type of 3 puts accept on the integration icon and the arrow on the other seven.
		// The constants are distinct, so at most one branch runs.
		if (m_sSetType == SET_INTERNET) {
			m_setInternet.setImageResource(R.mipmap.accept);
			m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
			m_setIntegration.setImageResource(R.mipmap.mine_arrow);
			
			m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
			m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
			m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
			m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
			m_setOther.setImageResource(R.mipmap.mine_arrow);
		} else if (m_sSetType == SET_INTELLECTUAL_PROPERTY) {
			m_setInternet.setImageResource(R.mipmap.mine_arrow);
			m_setIntellectualProperty.setImageResource(R.mipmap.accept);
			m_setIntegration.setImageResource(R.mipmap.mine_arrow);
			
			m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
			m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
			m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
			m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
			m_setOther.setImageResource(R.mipmap.mine_arrow);
		} else if (m_sSetType == SET_INTEGRATION) {
			m_setInternet.setImageResource(R.mipmap.mine_arrow);
			m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
			m_setIntegration.setImageResource(R.mipmap.accept);
			
			m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
			m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
			m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
			m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
			m_setOther.setImageResource(R.mipmap.mine_arrow);
		} else if (m_sSetType == SET_MANAGEMENT_SYSTEM) {
			m_setInternet.setImageResource(R.mipmap.mine_arrow);
			m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
			m_setIntegration.setImageResource(R.mipmap.mine_arrow);
			
			m_setManagementSystem.setImageResource(R.mipmap.accept);
			m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
			m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
			m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
			m_setOther.setImageResource(R.mipmap.mine_arrow);
		} else if (m_sSetType == SET_TALENTS_TRAINING) {
			m_setInternet.setImageResource(R.mipmap.mine_arrow);
			m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
			m_setIntegration.setImageResource(R.mipmap.mine_arrow);
			
			m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
			m_setTalentsTraining.setImageResource(R.mipmap.accept);
			m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
			m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
			m_setOther.setImageResource(R.mipmap.mine_arrow);
		} else if (m_sSetType == SET_TAX_CONSULTING) {
			m_setInternet.setImageResource(R.mipmap.mine_arrow);
			m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
			m_setIntegration.setImageResource(R.mipmap.mine_arrow);
			
			m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
			m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
			m_setTaxConsulting.setImageResource(R.mipmap.accept);
			m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
			m_setOther.setImageResource(R.mipmap.mine_arrow);
		} else if (m_sSetType == SET_TECHNOLOGY_SERVICE) {
			m_setInternet.setImageResource(R.mipmap.mine_arrow);
			m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
			m_setIntegration.setImageResource(R.mipmap.mine_arrow);
			
			m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
			m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
			m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
			m_setTechnologyService.setImageResource(R.mipmap.accept);
			m_setOther.setImageResource(R.mipmap.mine_arrow);
		} else if (m_sSetType == SET_OTHER) {
			m_setInternet.setImageResource(R.mipmap.mine_arrow);
			m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
			m_setIntegration.setImageResource(R.mipmap.mine_arrow);
			
			m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
			m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
			m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
			m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
			m_setOther.setImageResource(R.mipmap.accept);
		}

		// Each of the eight listeners follows the same pattern and differs only in the constant it
		// checks and returns.
		m_layoutInternet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The test is against the opening type, so tapping the row that was already
				// selected skips the icon swap, because initViews has already drawn that state.
				if (m_sSetType != SET_INTERNET) {
					m_setInternet.setImageResource(R.mipmap.accept);
					m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
					m_setIntegration.setImageResource(R.mipmap.mine_arrow);
					
					m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
					m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
					m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
					m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
					m_setOther.setImageResource(R.mipmap.mine_arrow);
				}
				// The result carries only the chosen code, here 1, under "SET_PATENT_TYPE", which
				// is a different key from the "SET_TYPE" extra read in initVariables; a caller
				// must read this key.
				Intent i = new Intent();
				i.putExtra("SET_PATENT_TYPE", SET_INTERNET);
				setResult(RESULT_OK, i);
				finish();
				// overridePendingTransition takes effect only when called right after finish,
				// which is why it is the last step; it swaps the default exit animation for a
				// slide to the right.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Returns 2 for the intellectual property row; the icon swap is skipped when 2 was the
		// opening type.
		m_layoutIntellectualProperty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (m_sSetType != SET_INTELLECTUAL_PROPERTY) {
					m_setInternet.setImageResource(R.mipmap.mine_arrow);
					m_setIntellectualProperty.setImageResource(R.mipmap.accept);
					m_setIntegration.setImageResource(R.mipmap.mine_arrow);
					
					m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
					m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
					m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
					m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
					m_setOther.setImageResource(R.mipmap.mine_arrow);
				}
				Intent i = new Intent();
				i.putExtra("SET_PATENT_TYPE", SET_INTELLECTUAL_PROPERTY);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Returns 3 for the integration row; the icon swap is skipped when 3 was the opening type.
		m_layoutIntegration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (m_sSetType != SET_INTEGRATION) {
					m_setInternet.setImageResource(R.mipmap.mine_arrow);
					m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
					m_setIntegration.setImageResource(R.mipmap.accept);
					
					m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
					m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
					m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
					m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
					m_setOther.setImageResource(R.mipmap.mine_arrow);
				}
				Intent i = new Intent();
				i.putExtra("SET_PATENT_TYPE", SET_INTEGRATION);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Returns 4 for the management system row; the icon swap is skipped when 4 was the opening
		// type.
		m_layoutManagementSystem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (m_sSetType != SET_MANAGEMENT_SYSTEM) {
					m_setInternet.setImageResource(R.mipmap.mine_arrow);
					m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
					m_setIntegration.setImageResource(R.mipmap.mine_arrow);
					
					m_setManagementSystem.setImageResource(R.mipmap.accept);
					m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
					m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
					m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
					m_setOther.setImageResource(R.mipmap.mine_arrow);
				}
				Intent i = new Intent();
				i.putExtra("SET_PATENT_TYPE", SET_MANAGEMENT_SYSTEM);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Returns 5 for the talents training row; the icon swap is skipped when 5 was the opening
		// type.
		m_layoutTalentsTraining.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (m_sSetType != SET_TALENTS_TRAINING) {
					m_setInternet.setImageResource(R.mipmap.mine_arrow);
					m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
					m_setIntegration.setImageResource(R.mipmap.mine_arrow);
					
					m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
					m_setTalentsTraining.setImageResource(R.mipmap.accept);
					m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
					m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
					m_setOther.setImageResource(R.mipmap.mine_arrow);
				}
				Intent i = new Intent();
				i.putExtra("SET_PATENT_TYPE", SET_TALENTS_TRAINING);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Returns 6 for the tax consulting row; the icon swap is skipped when 6 was the opening
		// type.
		m_layoutTaxConsulting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (m_sSetType != SET_TAX_CONSULTING) {
					m_setInternet.setImageResource(R.mipmap.mine_arrow);
					m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
					m_setIntegration.setImageResource(R.mipmap.mine_arrow);
					
					m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
					m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
					m_setTaxConsulting.setImageResource(R.mipmap.accept);
					m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
					m_setOther.setImageResource(R.mipmap.mine_arrow);
				}
				Intent i = new Intent();
				i.putExtra("SET_PATENT_TYPE", SET_TAX_CONSULTING);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Returns 7 for the technology service row; the icon swap is skipped when 7 was the
		// opening type.
		m_layoutTechnologyService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (m_sSetType != SET_TECHNOLOGY_SERVICE) {
					m_setInternet.setImageResource(R.mipmap.mine_arrow);
					m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
					m_setIntegration.setImageResource(R.mipmap.mine_arrow);
					
					m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
					m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
					m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
					m_setTechnologyService.setImageResource(R.mipmap.accept);
					m_setOther.setImageResource(R.mipmap.mine_arrow);
				}
				Intent i = new Intent();
				i.putExtra("SET_PATENT_TYPE", SET_TECHNOLOGY_SERVICE);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Returns 8 for the other row, the last code in the range; as with every row, the result
		// is set before finish so the caller receives it.
		m_layoutOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (m_sSetType != SET_OTHER) {
					m_setInternet.setImageResource(R.mipmap.mine_arrow);
					m_setIntellectualProperty.setImageResource(R.mipmap.mine_arrow);
					m_setIntegration.setImageResource(R.mipmap.mine_arrow);
					
					m_setManagementSystem.setImageResource(R.mipmap.mine_arrow);
					m_setTalentsTraining.setImageResource(R.mipmap.mine_arrow);
					m_setTaxConsulting.setImageResource(R.mipmap.mine_arrow);
					m_setTechnologyService.setImageResource(R.mipmap.mine_arrow);
					m_setOther.setImageResource(R.mipmap.accept);
				}
				Intent i = new Intent();
				i.putExtra("SET_PATENT_TYPE", SET_OTHER);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	protected void loadData() {
		// The list is fixed in the layout, so nothing is fetched; the method calls
		// updateSuccessView directly.
		updateSuccessView();
	}

}
