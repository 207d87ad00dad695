package cn.galvorix.adapter;

/**
 * The list-item view cache as this package's adapters name it: cn.galvorix.utils.ViewHolder.
 */
public class ViewHolder extends cn.galvorix.utils.ViewHolder {
}
