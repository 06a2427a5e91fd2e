/*
 * A concrete Answer with no changes, scored by Answer's own status rules.
 */
package net.privirex.answer;

public class BasicAnswer extends Answer
{
}
