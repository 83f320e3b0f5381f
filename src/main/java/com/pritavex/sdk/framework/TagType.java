/*
 * Names three tag kinds: passive, response and throughput.
 */
package com.pritavex.sdk.framework;

enum TagType
{
    PassiveTAG, ResponseTAG, ThroughputTAG
}
