package com.velritix.family.task;

public class GetMsgOrderTimeTask  {

}
