package com.fenterio.terminal.roam;

import java.util.Map;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

public class RuaResponse {
    public void parse(Map<Parameter,Object> map) { }
}
