/*
 * Feeds a RecyclerView from a list of entries, each holding a name and an image resource id. Rows
 * are inflated from fruit_item_layout and filled in onBindViewHolder with the name and a
 * Glide-loaded image. Each holder keeps the entry it was bound to, so a tap on the row starts
 * FruitActivity with that entry's "name" and "imageID" extras. Entries can be added at the end or
 * at the front of the list.
 */
package com.example.kaylyun.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.kaylyun.material.FruitActivity;
import com.example.kaylyun.material.data.FruitData;
import com.quametec.xinhuar.R;

import java.util.LinkedList;

public class FruitAdapter extends RecyclerView.Adapter<FruitAdapter.FruitViewHolder> {

    /**
     * Taken from the first parent seen in onCreateViewHolder, then reused for inflating rows and
     * for Glide in onBindViewHolder.
     */
    Context mContext;
    LinkedList<FruitData> fruitDataList;

     public FruitAdapter(){
         fruitDataList = new LinkedList<>();
     }

    @Override
    public FruitAdapter.FruitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         if(mContext==null){
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.fruit_item_layout,parent, false);
        return new FruitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FruitAdapter.FruitViewHolder holder, int position) {
        // LinkedList.get walks from the nearer end of the list, so each bind costs time in
        // proportion to the distance from that end.
        FruitData tmpData = fruitDataList.get(position);
        holder.getTextView().setText(tmpData.getName());
        // The holder must receive the current entry here, because its click listener reads
        // fruitData only when tapped; a recycled holder therefore opens the entry it shows now.
        holder.setFruitData(tmpData);
        Glide.with(mContext).load(tmpData.getImageId()).into(holder.getImageView());
    }

    @Override
    public int getItemCount() {
        return fruitDataList.size();
    }

    public void addFruit(String fruitName, int fruitImageId){
         fruitDataList.add(new FruitData(fruitName,fruitImageId));
         // The new entry sits at size()-1, e.g. the third add goes to position 2, so only that
         // slot is announced.
         notifyItemInserted(fruitDataList.size()-1);
    }

    public void addFruitFirst(String fruitName, int fruitImageId){
        fruitDataList.addFirst(new FruitData(fruitName,fruitImageId));
        // Prepending moves every existing entry up by one position, so the whole set is reported
        // as changed.
        notifyDataSetChanged();
    }

    static class FruitViewHolder extends RecyclerView.ViewHolder{
         private ImageView imageView;
         private TextView textView;
         private FruitData fruitData;
         /**
          * 查找RecyclerView需要加载的组件，为它设置数据
          * */
         public FruitViewHolder(View view){
             super(view);
             imageView = (ImageView)view.findViewById(R.id.fruit_image);
             textView = (TextView)view.findViewById(R.id.fruit_name);
             //为FruitViewHolder中的元素添加监听器，用于支持点击后有响应活动出现
             view.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Intent intent = new Intent(v.getContext(), FruitActivity.class);
                     intent.putExtra("name",fruitData.getName());
                     intent.putExtra("imageID",fruitData.getImageId());
                     v.getContext().startActivity(intent);
                 }
             });
         }

         public ImageView getImageView(){
             return imageView;
         }

         public TextView getTextView(){
             return textView;
         }

         public void setFruitData(FruitData fruitData){
             this.fruitData = fruitData;
         }
     }
}
