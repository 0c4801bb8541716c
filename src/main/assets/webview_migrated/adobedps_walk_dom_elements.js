/*
 * adobedpsWalkDomElements(root, visit): calls visit(element) for root and every element under
 * it, depth first in document order; a visit returning false skips that element's children.
 */
window.adobedpsWalkDomElements = window.adobedpsWalkDomElements || function (root, visit) {
    var stack = [root || document.documentElement];
    while (stack.length > 0) {
        var element = stack.pop();
        if (!element || element.nodeType !== 1) {
            continue;
        }
        if (visit(element) === false) {
            continue;
        }
        for (var child = element.lastElementChild; child; child = child.previousElementSibling) {
            stack.push(child);
        }
    }
};
