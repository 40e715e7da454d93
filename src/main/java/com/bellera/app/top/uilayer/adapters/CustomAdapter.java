package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellera.app.top.business.models.Transaction;

import java.util.List;

/**
 * Lists the stored transactions: type and due amount of each.
 */
public class CustomAdapter extends BaseAdapter {

    private final Context context;
    private final List<Transaction> transactions;

    public CustomAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Transaction transaction = transactions.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(transaction.getTransactionType());
        ((TextView) view.findViewById(android.R.id.text2)).setText(transaction.getDueAmount());
        return view;
    }
}
