package com.fenterio.terminal.roam.dto;

public class RuaEmvAuthorizationRequest {
}
