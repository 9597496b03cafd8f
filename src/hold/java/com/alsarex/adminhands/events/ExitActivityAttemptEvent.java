package com.alsarex.adminhands.events;

//Object-free event "ExitActivityAttemptEvent"
public class ExitActivityAttemptEvent {
}
