package ringo.pizza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    private List<Product> mData;
    private LayoutInflater mInflater;
    private Context ctx;

    // data is passed into the constructor
    public ProductsAdapter(Context context, List<Product> data) {
        this.ctx = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.product_item_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textProduct.setText(Integer.toString(position+1) + "." + mData.get(position).type_name + " " + mData.get(position).price + "\u20ac");
        if(mData.get(position).isValid)
            holder.imageValid.setImageResource(R.drawable.pok);
        else
            holder.imageValid.setImageResource(R.drawable.pno);

       }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textProduct;
        ImageView imageValid;

        ViewHolder(View itemView) {
            super(itemView);
            textProduct = itemView.findViewById(R.id.text_product);
            imageValid = itemView.findViewById(R.id.image_valid);
        }

        @Override
        public void onClick(View view) {
        }
    }

    // returns the item at the given position
    public Product getItem(int id) { return mData.get(id); }

}
