package androidx.databinding;

/**
 * Stand-in for the androidx data-binding runtime's DataBindingComponent: the project's bindings
 * take it and pass it on.
 */
public interface DataBindingComponent {
}
