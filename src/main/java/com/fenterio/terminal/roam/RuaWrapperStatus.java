package com.fenterio.terminal.roam;

public class RuaWrapperStatus {
}
