/*
 * PhantomJS script run by EchartsImgCreator (016_wordreport):
 *   phantomjs echartsImg.js -url <echartsImg page> [-width w] [-height h] -outfile <png> [-options <option json file>]
 * It opens the echartsImg page, hands it the ECharts option read from the option file
 * (window.renderChart(optionText)) and renders the page, sized width x height, to the PNG file.
 */
var system = require('system');
var fs = require('fs');
var page = require('webpage').create();

var params = {};
for (var i = 1; i < system.args.length - 1; i += 2) {
    params[system.args[i].replace(/^-/, '')] = system.args[i + 1];
}
var width = parseInt(params.width || '800', 10);
var height = parseInt(params.height || '400', 10);
var option = params.options && fs.exists(params.options) ? fs.read(params.options) : '{}';

page.viewportSize = { width: width, height: height };
page.clipRect = { top: 0, left: 0, width: width, height: height };
page.open(params.url, function (status) {
    if (status !== 'success') {
        phantom.exit(1);
        return;
    }
    page.evaluate(function (text, w, h) {
        if (window.renderChart) {
            window.renderChart(text, w, h);
        }
    }, option, width, height);
    window.setTimeout(function () {
        page.render(params.outfile);
        phantom.exit(0);
    }, 1000);
});
