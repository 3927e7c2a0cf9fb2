/*
 * Unwraps the relayed electricity reply in two layers. First comes the outer envelope, then the
 * returnData text, whose errCode and errMsg replace the outer code and message. Daily values
 * become QueryElecCell entries in reply order. A successful result is padded with zero cells up to
 * the full day count.
 */
package com.example.mideaoem.api.response;

import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.api.XPGApplianceApi;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.api.handler.SecurityHandle;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.model.Elec;
import com.example.mideaoem.model.QueryElecCell;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the month electricity query through the app-to-base relay: result {"returnData": JSON
 * text {"errCode","errMsg","result":[{"elecValue"}, one a day]}}. errCode -1 = not an inverter AC.
 * The cells are padded with "0" to XPGApplianceApi.elecTotalDay days.
 */
public abstract class QueryElecResponse implements ResponseHandler {
	protected final SecurityHandle security;
	protected final String accessToken;

	public QueryElecResponse(SecurityHandle security, String accessToken) {
		this.security = security;
		this.accessToken = accessToken;
	}

	public abstract void receiveData(BaseMessage base, Elec elec);

	@Override
	public void DataReceive(String json) {
		BaseMessage base = JsonParser.getInstance().IsSuccess(json);
		Elec elec = new Elec();
		JSONObject result = JsonParser.getInstance().getResult(json);
		if (base.getCode() == 0 && result != null) {
			try {
				// returnData is a JSON string rather than an object, so it is parsed a second
				// time.
				JSONObject data = new JSONObject(result.getString("returnData"));
				// From here the inner code decides success; -1 reaches receiveData unchanged.
				base.setCode(data.getInt("errCode"));
				base.setMessage(data.optString("errMsg", ""));
				JSONArray days = data.optJSONArray("result");
				// A missing result array gives no cells, so a success is then padded to all zeros.
				for (int i = 0; days != null && i < days.length(); i++)
					elec.getCells().add(new QueryElecCell(days.getJSONObject(i).getString("elecValue")));
			} catch (Exception e) {
				// Any parse failure, such as a missing returnData or elecValue, becomes code -2
				// with the exception text; cells already read stay in the list.
				base.setCode(-2);
				base.setMessage(String.valueOf(e.getMessage()));
			}
		}
		// Only successes are padded: if elecTotalDay is 31 and 28 days came back, three "0" cells
		// are added; a longer list is left as it is.
		while (base.getCode() == 0 && elec.getCells().size() < XPGApplianceApi.elecTotalDay)
			elec.getCells().add(new QueryElecCell("0"));
		receiveData(base, elec);
	}
}
