package I3

import org.json.JSONObject

/** The JSON object sent to the panel. */
class i_2(json: String = "{}") : JSONObject(json)
