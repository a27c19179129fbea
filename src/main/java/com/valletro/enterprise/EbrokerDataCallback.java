/*
 * Relays account-data replies from the trading client into the app. A ClientInfo is kept in a
 * static field of EnterpriseBaseActivity. Cash, currency cash, order status, position and order
 * details each go out as a broadcast limited to the service's own package. Any reply that is a
 * Response is first printed to standard error, and a Response error becomes a TOPTRADER_ERROR
 * broadcast with its code and message. The service supplies the Context used for broadcasting and
 * the shared date and time formats used for order times.
 */
package com.valletro.enterprise;

import android.content.Intent;

import com.valletro.android.model.OrderStatus;
import com.valletro.trading.CashInfo;
import com.valletro.trading.ClientInfo;
import com.valletro.trading.CurrencyCashInfo;
import com.valletro.trading.OrderDetails;
import com.valletro.trading.OrderStatusList;
import com.valletro.trading.PositionInfo;
import com.valletro.trading.Response;
import com.valletro.trading.ResponseCallback;

import java.util.ArrayList;
import java.util.Calendar;

final class EbrokerDataCallback extends ResponseCallback {
    final TradingService service;

    EbrokerDataCallback(TradingService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object o) {
        // Printing is separate from the dispatch below, so an object that is a Response is logged
        // and then still goes through the type checks.
        if (o instanceof Response) {
            Response response = (Response) o;
            response.print(System.err);
        }
        // The branches are exclusive and tested in this order, so an object matching several types
        // is handled only by the first match. An object matching none is dropped without any
        // broadcast.
        if (o instanceof ClientInfo) {
            EnterpriseBaseActivity.clientInfo = (ClientInfo) o;
        } else if (o instanceof CashInfo) {
            CashInfo cashInfo = (CashInfo) o;
            Intent cashIntent = new Intent();
            cashIntent.setAction("com.valletro.orsl.action.EBROKER_CASH_RESPONSE");
            cashIntent.putExtra("cash_info", cashInfo);
            // setPackage restricts delivery to receivers inside this app's package; the other
            // success broadcasts in this method do the same.
            cashIntent.setPackage(this.service.getPackageName());
            this.service.sendBroadcast(cashIntent);
        } else if (o instanceof CurrencyCashInfo) {
            CurrencyCashInfo currencyCashInfo = (CurrencyCashInfo) o;
            Intent currencyCashIntent = new Intent();
            currencyCashIntent.setAction("com.valletro.orsl.action.TOPTRADER_CURRENCY_CASH_RESPONSE");
            currencyCashIntent.putExtra("currency_cash_info", currencyCashInfo);
            currencyCashIntent.setPackage(this.service.getPackageName());
            this.service.sendBroadcast(currencyCashIntent);
        } else if (o instanceof OrderStatusList) {
            OrderStatusList statusList = (OrderStatusList) o;
            // The list works as a cursor: moveTo selects a row and the getters read that row, so
            // each OrderStatus must be filled before moving on. A count of zero still sends the
            // broadcast, with an empty list.
            int count = statusList.getCount();
            ArrayList orderStatuses = new ArrayList();
            for (int index = 0; index < count; index++) {
                statusList.moveTo(index);
                OrderStatus orderStatus = new OrderStatus();
                orderStatus.setStatus(statusList.getStatus());
                orderStatus.setOrderId(statusList.getOrderId());
                orderStatus.setStockCode(statusList.getStockCode());
                orderStatus.setPrice(statusList.getPrice());
                orderStatus.setQuantity(statusList.getQuantity());
                orderStatus.setFilledQuantity(statusList.getFilledQuantity());
                // Any side character other than 'B' is recorded as a sell.
                orderStatus.setBuy(statusList.getSide() == 'B');
                orderStatus.setRemark(statusList.getRemark());
                // The date string, time string and millisecond timestamp all come from this one
                // Calendar, so they always describe the same instant.
                Calendar orderTime = statusList.getOrderTime();
                orderStatus.setDate(this.service.dateFormat.format(orderTime.getTime()));
                orderStatus.setTime(this.service.timeFormat.format(orderTime.getTime()));
                orderStatus.setTimestamp(orderTime.getTimeInMillis());
                orderStatuses.add(orderStatus);
            }
            Intent statusIntent = new Intent();
            statusIntent.setAction("com.valletro.orsl.action.EBROKER_ORDER_STATUS_RESPONSE");
            // Receivers must read the order list under the key "stock_list".
            statusIntent.putExtra("stock_list", orderStatuses);
            statusIntent.setPackage(this.service.getPackageName());
            this.service.sendBroadcast(statusIntent);
        } else if (o instanceof PositionInfo) {
            PositionInfo position = (PositionInfo) o;
            Intent positionIntent = new Intent();
            positionIntent.setAction("com.valletro.orsl.action.EBROKER_POSITION_RESPONSE");
            positionIntent.putExtra("position", position);
            positionIntent.setPackage(this.service.getPackageName());
            this.service.sendBroadcast(positionIntent);
        } else if (o instanceof OrderDetails) {
            OrderDetails orderDetails = (OrderDetails) o;
            Intent detailsIntent = new Intent();
            detailsIntent.setAction("com.valletro.orsl.action.EBROKER_ORDER_DETAILS_RESPONSE");
            detailsIntent.putExtra("order_details", orderDetails);
            detailsIntent.setPackage(this.service.getPackageName());
            this.service.sendBroadcast(detailsIntent);
        }

    }

    @Override
    public final void onError(Object o) {
        // Only Response errors are reported; error objects of any other type are ignored.
        if (o instanceof Response) {
            Response response = (Response) o;
            Intent intent = new Intent();
            intent.setAction("com.valletro.orsl.action.TOPTRADER_ERROR");
            intent.putExtra("error_code", response.getErrorCode());
            intent.putExtra("error_message", response.getErrorMessage());
            this.service.sendBroadcast(intent);
        }
    }
}
