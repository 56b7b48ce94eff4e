/*
 * Shows the detail screen for one entry picked elsewhere. The launching intent supplies a "name"
 * string and an "imageID" integer. The name becomes the title of the toolbar and of the collapsing
 * toolbar, and the body text is built from it, while Glide loads the image id into the header
 * image. The up arrow shown on the action bar is handled in onOptionsItemSelected, which closes
 * the screen.
 */
package com.example.kaylyun.material;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;

public class FruitActivity extends AppCompatActivity {
    /**
     * 程序启动时调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fruit);
        //找到toolbar，并为title设置数据
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        //把找到的toolbar设置进此activiy
        setSupportActionBar(toolbar);
        //找到ImageView，并使用Glide加载数据
        ImageView imageView =  (ImageView) findViewById(R.id.fruit_image);
        // If the intent has no "imageID" extra, the value falls back to 0, and Glide still
        // receives that as the resource id.
        Glide.with(this).load(getIntent().getIntExtra("imageID",0)).into(imageView);
        //获取actionbar，并设置其参数
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
         //找到CollapsingToolbarLayout，并传入数据为相关显示做初始化
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        TextView textView = (TextView) findViewById(R.id.fruit_content_text);
        textView.setText(generateContentString(getIntent().getStringExtra("name")));
        collapsingToolbarLayout.setTitle(getIntent().getStringExtra("name"));
    }

    /**
     * Builds the body text by appending the input 500 times, e.g. "Apple" gives 2500 characters; a
     * null input is appended as "null" each time.
     */
    private String generateContentString(String content){
        StringBuffer stringBuffer = new StringBuffer();
        for(int i=0;i<500;i++){
            stringBuffer.append(content);
        }
        return stringBuffer.toString();
    }
    /**
     * 菜单项被点击时的回调，点击返回键时关闭此activity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here: the activity finishes and true is returned, while
        // any other item returns false.
        switch(item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }
            default:
                break;
        }
        return false;
    }
}
