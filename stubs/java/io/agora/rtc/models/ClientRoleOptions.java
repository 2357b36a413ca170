package io.agora.rtc.models;

/** Stand-in for the Agora voice SDK's ClientRoleOptions: the audience latency level of a role. */
public class ClientRoleOptions {
    public int audienceLatencyLevel;
}
