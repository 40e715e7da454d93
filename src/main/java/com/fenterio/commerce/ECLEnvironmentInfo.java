package com.fenterio.commerce;

public class ECLEnvironmentInfo {
    public static ECLEnvironmentInfo create(CommerceFactories commerceFactories) { return null; }
}
