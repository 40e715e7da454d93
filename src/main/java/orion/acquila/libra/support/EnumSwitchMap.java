package orion.acquila.libra.support;

class EnumSwitchMap
{
  static final int[] $SwitchMap$orion$acquila$libra$support$GenerateCryptogramCallbackStatus;
  
  static
  {

    $SwitchMap$orion$acquila$libra$support$GenerateCryptogramCallbackStatus = new int[GenerateCryptogramCallbackStatus.values().length];
    try
    {
      $SwitchMap$orion$acquila$libra$support$GenerateCryptogramCallbackStatus[GenerateCryptogramCallbackStatus.SCA_ERROR.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$orion$acquila$libra$support$GenerateCryptogramCallbackStatus[GenerateCryptogramCallbackStatus.APP_ERROR.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$orion$acquila$libra$support$GenerateCryptogramCallbackStatus[GenerateCryptogramCallbackStatus.APP_NOT_FOUND.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) {}
  }
}
