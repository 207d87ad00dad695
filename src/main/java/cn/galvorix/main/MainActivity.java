package cn.galvorix.main;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * 主界面：底部五个标签，各标签页作为子 Activity 运行（它们调用 getParent()）。
 */
public class MainActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        tabHost.setup();
    }
}
