/*
 * Shows policy types in one list and the policies of the selected type in a second list, and lets
 * the user subscribe to or unsubscribe from each policy, either from that list or from a keyword
 * search dialog. loadData requests the types, and the first type that arrives triggers the request
 * for its policies. A click on a type clears the policy list and requests that type's policies.
 * Each reply packet is turned into one model object and appended to a list that an adapter reads.
 * Whether a policy is subscribed is not kept in these lists: every row checks the store returned
 * by GetPolicyAlertMark when it is drawn, so the add and delete handlers only need to update that
 * store and redraw. OnC2SReceivedPacket sends pushed packets to the same handlers that the HTTP
 * callbacks use.
 */
package cn.galvorix.activity.mine.subscribe;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ImsPolicy;
import cn.galvorix.model.ImsPolicyAlertMark;
import cn.galvorix.model.ImsPolicyType;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SubscribeProjectActivity extends BaseActivity {

    private MyApplication m_application;
    private ListView m_listPolicyType;
    private MyPolicyTypeAdatper m_adapterPolicyType;
    private ListView m_listPolicy;
    private MyPolicyAdatper m_adapterPolicy;
    /**
     * Both adapters keep a reference to the same list object, not a copy (see the MyPolicyAdatper
     * constructor). So m_policyData and m_policySearchData must be cleared in place and never
     * reassigned, or the adapters would keep showing the old lists.
     */
    private List<ImsPolicy> m_policyData;
    private List<ImsPolicyType> m_policyTypeData;
    private List<ImsPolicy> m_policySearchData;
    /**
     * Index into m_policyTypeData of the highlighted type. It starts at 0 to match the first type,
     * which OnFetchPolicyType loads on its own.
     */
    private int m_nSelPolicyType;
    private Dialog m_dialogSearchPolicy;
    private EditText m_editSearch;
    private ListView m_listSearchPolicy;
    private TextView m_textDialogSearch;
    private MyPolicyAdatper m_adapterSearchPolicy;
    private Window m_dialogWindow;
    /**
     * Measured each time the search dialog opens, and subtracted from the display height when the
     * dialog expands to show results.
     */
    private int m_nStatusBarHeight;
    /**
     * Collapsed dialog height in pixels, converted from 44 dp in initVariables, so that only the
     * search header is visible.
     */
    private int m_nDialogHeader;


    @Override
    public int getMainLayout() {
        return R.layout.activity_subscribe_project;
    }
    /**
     * Each tap of the search icon builds a new dialog, which starts collapsed to header height and
     * expands only when OnFetchSearchPolicyList receives a result. The search adapter and its list
     * outlive the dialog and are reused.
     */
    @Override
    public void action_Right1Image(View v) {
        m_dialogSearchPolicy = new Dialog(this,R.style.myDialogTheme);
        m_dialogSearchPolicy.show();
        m_dialogSearchPolicy.setContentView(R.layout.activity_subscribe_search_policy);
        m_listSearchPolicy = (ListView)m_dialogSearchPolicy.findViewById(R.id.list_policy);
        m_textDialogSearch = (TextView)m_dialogSearchPolicy.findViewById(R.id.text_right);
        m_editSearch = (EditText)m_dialogSearchPolicy.findViewById(R.id.edit_search);
        m_dialogSearchPolicy.setCanceledOnTouchOutside(true);
        // Results from an earlier search would still be in the shared list, so they are removed
        // before the new dialog binds the adapter.
        if(m_policySearchData.size()>0){
            m_policySearchData.clear();
            m_adapterSearchPolicy.notifyDataSetChanged();
        }
        m_listSearchPolicy.setAdapter(m_adapterSearchPolicy);
        m_dialogWindow = m_dialogSearchPolicy.getWindow();
        WindowManager.LayoutParams layoutParams = m_dialogWindow.getAttributes();
        // Top-left gravity, together with the full display width set by DisplayAll, pins the
        // dialog across the top of the screen.
        m_dialogWindow.setGravity(Gravity.LEFT|Gravity.TOP);
        m_dialogWindow.setAttributes(layoutParams);
        Rect frame = new Rect();
        // The top of the visible display frame under the activity's window is the status bar
        // height. It must be stored before DisplayAll(true) is used.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        m_nStatusBarHeight = frame.top;
        m_dialogWindow.setAttributes(DisplayAll(false));
        m_textDialogSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strKey = m_editSearch.getText().toString();
                // Only an exactly empty key is rejected. A key of spaces is not empty and is sent
                // as it is.
                if(strKey.equals("")){
                    toast("查询条件不能为空");
                }else {
                    // Cleared before the request because OnFetchSearchPolicyList appends one row
                    // per packet instead of replacing the list.
                    m_policySearchData.clear();
                    m_adapterSearchPolicy.notifyDataSetChanged();
                    SearchPolicyList(strKey);
                }

            }
        });
    }

    /**
     * 获取政策类型内容
     */
    private void GetPolicyType(){
        // Each packet in the reply is converted and passed in order to OnFetchPolicyType, so types
        // are appended one at a time.
        Call<Object> call = UtilHttpRequest.getINewsResource().GetPolicyType(MyApplication.m_szSessionId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<CmdPacket> lstPolicyType = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                for(int i=0;i<lstPolicyType.size();i++){
                    OnFetchPolicyType(lstPolicyType.get(i));
                }
            }

            @Override
            public void onFailure(String szError) {

            }
        });
    }

    /**
     * 获取政策列表
     * @param policyType
     */
    private void GetPolicyList(ImsPolicyType policyType){
        // A type is identified to the server by its central ID and its local ID together. The rows
        // returned are appended to m_policyData.
        Call<Object> call = UtilHttpRequest.getINewsResource().GetPolicyList(MyApplication.m_szSessionId,policyType.m_szCentralID,policyType.m_szLocalID);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<CmdPacket> lstPolicyList = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                for(int i=0;i<lstPolicyList.size();i++){
                    OnFetchPolicyList(lstPolicyList.get(i));
                }
            }

            @Override
            public void onFailure(String szError) {

            }
        });
    }

    /**
     * 取消政策订阅
     * @param policyMark
     */
    private void DeletePolicyAlert(ImsPolicyAlertMark policyMark){
        // The store is updated before the local handler redraws. The order matters because getView
        // reads subscription state from that store, and notifying first would redraw the old
        // state.
        Call<Object> call = UtilHttpRequest.getINewsResource().DeletePolicyAlert("" + policyMark.m_ImsPolicyAlert.m_ulPolicyID,MyApplication.m_szSessionId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<CmdPacket> lstDeletePolicy = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                for(int i=0;i<lstDeletePolicy.size();i++){
                    m_application.m_IMCImpl.OnDeletePolicyAlert(lstDeletePolicy.get(i));
                    OnDeletePolicyAlert(lstDeletePolicy.get(i));
                }
            }

            @Override
            public void onFailure(String szError) {

            }
        });

    }
    /**
     * 添加政策订阅
     * @param policy
     */
    private void AddPolicyAlert(ImsPolicy policy){
        // The same order as in DeletePolicyAlert applies: the new alert goes into the store first,
        // then OnAddPolicyAlert redraws both lists so the row switches to its cancel button.
        Call<Object> call = UtilHttpRequest.getINewsResource().AddPolicyAlert(MyApplication.m_szSessionId,policy.m_szTitle,""+policy.m_ulPolicyID);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<CmdPacket> lstAddPolicy = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                for(int i=0;i<lstAddPolicy.size();i++){
                    m_application.m_IMCImpl.OnFetchPolicyAlert(lstAddPolicy.get(i));
                    OnAddPolicyAlert();
                }
            }

            @Override
            public void onFailure(String szError) {

            }
        });


    }
    /**
     * The keyword is sent as typed. Results arrive through OnFetchSearchPolicyList, one packet per
     * policy.
     */
    private void SearchPolicyList(String strKey){
        Call<Object> call = UtilHttpRequest.getINewsResource().GetSearchPolicyList(MyApplication.m_szSessionId,strKey);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<CmdPacket> lstSearchPolicy = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                for(int i=0;i<lstSearchPolicy.size();i++){
                    OnFetchSearchPolicyList(lstSearchPolicy.get(i));
                }
            }

            @Override
            public void onFailure(String szError) {

            }
        });

    }

    /**
     * Changes the search dialog window's own attribute object and returns it; the change takes
     * effect only when the caller passes it to setAttributes. It needs m_dialogSearchPolicy to
     * exist, so it is usable only after action_Right1Image. Example: a display 1920 px tall with a
     * 72 px status bar gives an expanded height of 1848; collapsed, the height is m_nDialogHeader.
     */
    public WindowManager.LayoutParams DisplayAll(boolean bHeight){
        Display d = null;
        Window dialogWindow = m_dialogSearchPolicy.getWindow();
        WindowManager m = getWindowManager();
        d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = d.getWidth();
        if(bHeight){
            p.height = d.getHeight() - m_nStatusBarHeight;
        }else {
            p.height = m_nDialogHeader;
        }

        return p;
    }

    /**
     * Draws the type names and colours only the entry at m_nSelPolicyType red.
     */
    private class MyPolicyTypeAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return m_policyTypeData.size();
        }

        @Override
        public Object getItem(int i) {
            return m_policyTypeData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImsPolicyType policyType = m_policyTypeData.get(i);
            PolicyTypeHolder tagHolder;
            // A row is inflated once and its TextView is cached in the view tag. Recycled rows
            // skip the inflation and the lookup.
            if(view == null){
                tagHolder = new PolicyTypeHolder();
                view = LayoutInflater.from(SubscribeProjectActivity.this).inflate(R.layout.view_policy_type_list,null);
                tagHolder.m_textName = (TextView)view.findViewById(R.id.text_name);
                view.setTag(tagHolder);
            }else{
                tagHolder = (PolicyTypeHolder)view.getTag();
            }
            tagHolder.m_textName.setText(policyType.m_szTypeName);
            // The colour is set in both branches because a recycled row keeps whatever colour it
            // had last.
            if(i == m_nSelPolicyType){
                tagHolder.m_textName.setTextColor(getResources().getColor(R.color.red));
            }else{
                tagHolder.m_textName.setTextColor(getResources().getColor(R.color.tvc3));
            }
            return view;
        }
        private class PolicyTypeHolder{
            public TextView m_textName;
        }
    };
    /**
     * One class serves both the main policy list and the search results, each instance over its
     * own list.
     */
    private class MyPolicyAdatper extends BaseAdapter {

        private List<ImsPolicy> m_policyList;
        public MyPolicyAdatper(List<ImsPolicy> policyList){
            m_policyList = policyList;
        }
        @Override
        public int getCount() {
            return m_policyList.size();
        }

        @Override
        public Object getItem(int i) {
            return m_policyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImsPolicy policy = m_policyList.get(i);
            PolicyViewHolder tagHolder;
            if(view == null){
                tagHolder = new PolicyViewHolder();
                view = LayoutInflater.from(SubscribeProjectActivity.this).inflate(R.layout.view_policy_list,null);
                tagHolder.m_textTitle = (TextView)view.findViewById(R.id.text_news);
                tagHolder.m_btnSubscribe = (Button)view.findViewById(R.id.btn_subscribe);
                tagHolder.m_btnCancel = (Button)view.findViewById(R.id.btn_cancel);
                view.setTag(tagHolder);
            }else{
                tagHolder = (PolicyViewHolder)view.getTag();
            }
            tagHolder.m_textTitle.setText(policy.m_szTitle);
            // The click listener reads the policy from the button tag. The tag is reset on every
            // bind, so a recycled row acts on the policy it now shows.
            tagHolder.m_btnSubscribe.setTag(policy);
            boolean bExist = false;
            // Scans every stored alert mark for each row drawn. The mark that matches is put on
            // the cancel button because the delete request needs that mark's policy ID. If more
            // than one mark matches, the last one wins.
            for(ImsPolicyAlertMark policyAlert : m_application.m_IMCImpl.GetPolicyAlertMark()){
                if(policyAlert.m_ImsPolicyAlert.m_ulPolicyID == policy.m_ulPolicyID){
                    bExist = true;
                    tagHolder.m_btnCancel.setTag(policyAlert);
                }
            }
            // Colour and visibility are set in both branches so a recycled row does not keep the
            // previous row's subscribed state.
            if(bExist){
                tagHolder.m_textTitle.setTextColor(getResources().getColor(R.color.tvc9));
                tagHolder.m_btnCancel.setVisibility(View.VISIBLE);
                tagHolder.m_btnSubscribe.setVisibility(View.GONE);
            }else{
                tagHolder.m_textTitle.setTextColor(getResources().getColor(R.color.tvc3));
                tagHolder.m_btnCancel.setVisibility(View.GONE);
                tagHolder.m_btnSubscribe.setVisibility(View.VISIBLE);
            }
            tagHolder.m_btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImsPolicy policy = (ImsPolicy) v.getTag();
                    AddPolicyAlert(policy);
                }
            });
            tagHolder.m_btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImsPolicyAlertMark policyMark = (ImsPolicyAlertMark) v.getTag();
                    DeletePolicyAlert(policyMark);
                }
            });
            return view;
        }
        private class PolicyViewHolder{
            public TextView m_textTitle;
            public Button m_btnCancel;
            public Button m_btnSubscribe;
        }
    }

    @Override
    protected void initVariables() {
        // The lists are created before the adapters because each adapter keeps the list reference
        // it is given.
        m_application = (MyApplication)getApplication();
        m_nSelPolicyType = 0;
        m_policyTypeData = new ArrayList<>();
        m_policyData = new ArrayList<>();
        m_policySearchData = new ArrayList<>();
        m_adapterPolicyType = new MyPolicyTypeAdatper();
        m_adapterPolicy = new MyPolicyAdatper(m_policyData);
        m_adapterSearchPolicy = new MyPolicyAdatper(m_policySearchData);
        m_nDialogHeader = CMTool.dip2px(this,44);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("项目关注");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_search);

        m_listPolicyType = (ListView)findViewById(R.id.list_policy_type);
        m_listPolicy = (ListView)findViewById(R.id.list_policy);
        m_listPolicyType.setAdapter(m_adapterPolicyType);
        m_listPolicy.setAdapter(m_adapterPolicy);
        m_listPolicyType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Old policies are cleared before the new type's request, because the reply
                // appends rows and does not replace them. The adapter is notified here, so the old
                // rows leave the screen before the new rows arrive.
                m_policyData.clear();
                m_adapterPolicy.notifyDataSetChanged();
                // The selection index is updated and the type adapter notified so the red
                // highlight moves to the clicked row before the new policies arrive.
                ImsPolicyType policyType = m_policyTypeData.get(i);
                m_nSelPolicyType = i;
                m_adapterPolicyType.notifyDataSetChanged();
                GetPolicyList(policyType);
            }
        });
    }

    @Override
    protected void loadData() {
        // The type request is asynchronous, so updateSuccessView runs before any types have
        // arrived.
        GetPolicyType();
        updateSuccessView();
    }

    /**
     * Only packets in the "XNS_IM" namespace are handled. Unknown commands and other namespaces
     * are ignored. FETCH_POLICY_ALERT_END is reached only through this path, not through the HTTP
     * callbacks.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_POLICY_TYPE")) {
                OnFetchPolicyType(InCmdPacket);
            }
            else if(szCmd.equals("FETCH_POLICY_LIST")){
                OnFetchPolicyList(InCmdPacket);
            }
            else if(szCmd.equals("ADD_POLICY_ALERT")){
                OnAddPolicyAlert();
            }
            else if(szCmd.equals("DELETE_POLICY_ALERT")){
                OnDeletePolicyAlert(InCmdPacket);
            }
            else if(szCmd.equals("FETCH_POLICY_ALERT_END")){
                OnFetchPolicyAlertEnd();
            }
            else if(szCmd.equals("SEARCH_POLICY_LIST")){
                OnFetchSearchPolicyList(InCmdPacket);
            }
        }
    }
    /**
     * The list starts empty and types are appended one at a time, so a size of 1 means this is the
     * first type; only that type's policies load automatically, which matches m_nSelPolicyType
     * starting at 0.
     */
    private void OnFetchPolicyType(CmdPacket inCmdPacket){
        ImsPolicyType policyType = new ImsPolicyType();
        m_application.m_IMCImpl.PopCmdPacketToImsPolicyType(inCmdPacket,policyType);
        m_policyTypeData.add(policyType);
        m_adapterPolicyType.notifyDataSetChanged();
        if(m_policyTypeData.size() == 1){
            GetPolicyList(policyType);
        }
    }
    /**
     * A "ret" of "empty" means nothing matched: the dialog collapses, the list is emptied and a
     * toast is shown. Any other packet expands the dialog and appends one policy. This relies on
     * m_dialogWindow, which action_Right1Image sets.
     */
    private void OnFetchSearchPolicyList(CmdPacket inCmdPacket){
        if(inCmdPacket.GetAttrib("ret").equals("empty")){
            m_dialogWindow.setAttributes(DisplayAll(false));
            m_policySearchData.clear();
            m_adapterSearchPolicy.notifyDataSetChanged();
            toast("未查询到");
        }else{
            m_dialogWindow.setAttributes(DisplayAll(true));
            ImsPolicy policy = new ImsPolicy();
            m_application.m_IMCImpl.PopCmdPacketToImsPolicy(inCmdPacket,policy);
            m_policySearchData.add(policy);
            m_adapterSearchPolicy.notifyDataSetChanged();
        }
    }
    /**
     * Adds one policy of the selected type to the end of the main list and redraws it.
     */
    private void OnFetchPolicyList(CmdPacket inCmdPacket){
        ImsPolicy policy = new ImsPolicy();
        m_application.m_IMCImpl.PopCmdPacketToImsPolicy(inCmdPacket,policy);
        m_policyData.add(policy);
        m_adapterPolicy.notifyDataSetChanged();
    }
    /**
     * The subscription state lives in the store, so finishing the alert fetch only needs both
     * lists redrawn so their rows recheck the marks.
     */
    private void OnFetchPolicyAlertEnd(){
        m_adapterPolicy.notifyDataSetChanged();
        m_adapterSearchPolicy.notifyDataSetChanged();
    }
    /**
     * Called once per packet in an add reply. The store already holds the new alert, so a redraw
     * is all that is needed.
     */
    private void OnAddPolicyAlert(){
        m_adapterPolicy.notifyDataSetChanged();
        m_adapterSearchPolicy.notifyDataSetChanged();
    }
    /**
     * "err_db" shows a failure toast and "ok" redraws both lists. Any other value of "ret" does
     * nothing.
     */
    private void OnDeletePolicyAlert(CmdPacket inCmdPacket){
        if(inCmdPacket.GetAttrib("ret").equals("err_db")){
            toast("取消订阅失败");
        }else if(inCmdPacket.GetAttrib("ret").equals("ok")){
            m_adapterPolicy.notifyDataSetChanged();
            m_adapterSearchPolicy.notifyDataSetChanged();
        }
    }
}
